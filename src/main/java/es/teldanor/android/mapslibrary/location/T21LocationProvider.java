package es.teldanor.android.mapslibrary.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;

import es.teldanor.T21LocationService.LocationServiceListener;
import es.teldanor.T21LocationService.T21LocationService;

/**
 * Eager singleton that passes the location service's updates to one listener and keeps the most
 * accurate fix seen.
 */
public final class T21LocationProvider implements LocationServiceListener {
	private static T21LocationProvider mInstance = new T21LocationProvider();
	private Location lastLocation;
	private OnLocationUpdateListener mUpdatesListener;
	private boolean isServiceRunning = false;
	private Intent serviceIntent;
	private Drawable locationDrawable;
	private Context mContext;

	/**
	 * Interface to be implemented to get User location updates.
	 */
	public interface OnLocationUpdateListener {
		/**
		 * The method to execute on location updates. Here the user can do
		 * everything with the location updates.
		 */
		void onLocationUpdate();
	}

	/**
	 * The constructor
	 */
	private T21LocationProvider() {

	}

	/**
	 * @return The T21LocationProvider instance
	 */
	public static T21LocationProvider getInstance() {
		return mInstance;
	}

	/**
	 * Tells the location provider to initialize the location service and to
	 * request user location updates to the system
	 * 
	 * @param context
	 * @param listener
	 * @param locationDrawableId
	 *            The user location icon
	 */
	public void requestLocationUpdates(Context context, OnLocationUpdateListener listener, int locationDrawableId) {
		// Resolves the resource id to a Drawable through the given context.
		requestLocationUpdates(context, listener, context.getResources().getDrawable(locationDrawableId));
	}

	/**
	 * Tells the location provider to initialize the location service and to
	 * request user location updates to the system
	 * 
	 * @param context
	 * @param listener
	 * @param drawable
	 *            The user location icon
	 */
	public void requestLocationUpdates(Context context, OnLocationUpdateListener listener, Drawable drawable) {
		// Only the first call takes effect until stopLocationUpdates. While the service runs, a
		// new listener, context or drawable passed here is ignored.
		if (!isServiceRunning) {
			locationDrawable = drawable;
			isServiceRunning = true;
			mUpdatesListener = listener;
			mContext = context;
			startLocationService(context);
		}
	}

	private void startLocationService(Context context) {
		// The intent is kept so stopLocationUpdates stops the same service.
		serviceIntent = new Intent(context, T21LocationService.class);
		serviceIntent.putExtra("distance", 10);
		context.startService(serviceIntent);

		// Registers after startService. The registration is static on the service class.
		T21LocationService.setUpdateListener(this);
	}

	/**
	 * Stops the GPS service and the location updates
	 */
	public void stopLocationUpdates() {
		// The listener and last location are kept, so getLastLocation still returns the old fix
		// after stopping.
		if (isServiceRunning) {
			isServiceRunning = false;
			mContext.stopService(serviceIntent);
		}
	}

	/**
	 * Increases the GPS accuracy level
	 */
	public void increaseAccuracy() {
		T21LocationService.increaseAccuracy();
	}

	/**
	 * Decreases the GPS accuracy level
	 */
	public void decreaseAccuracy() {
		T21LocationService.decreaseAccuracy();
	}

	@Deprecated
	@Override
	public void updateLocation(Location location) {
		// Not used anymore
	}

	@Deprecated
	@Override
	public void updateLocation(Location location, String message) {
		// Not used anymore
	}

	@Override
	public void updateLocation(final Location location, String textReason, Boolean seemsGoodLocation) {
		// Fixes not flagged as good are dropped.
		if (seemsGoodLocation) {
			// It seems a good location, but is it more accurate than last location

			float accuracyDifference = 0f;
			if (lastLocation != null) {
				// Accuracy is a radius in metres, so a smaller value is better. Example: last 20,
				// new 15 gives 5 and is accepted; new 30 gives -10 and is rejected. Equal accuracy
				// is accepted.
				accuracyDifference = lastLocation.getAccuracy() - location.getAccuracy();
			}

			if (accuracyDifference >= 0) {
				// This location is at least as accurate as last location
				if (mUpdatesListener != null) {
					lastLocation = location;
					mUpdatesListener.onLocationUpdate();
				}
			}
		}
	}

	/**
	 * @return The last User Location known
	 */
	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * @return The User Location icon / drawable
	 */
	public Drawable getLocationDrawable() {
		return locationDrawable;
	}

	/**
	 * @return The listener to be implemented to get User location updates
	 */
	public OnLocationUpdateListener getUpdatesListener() {
		return mUpdatesListener;
	}

	/**
	 * @param listener
	 *            A new listener to run the desired method with the updates
	 */
	public void setUpdatesListener(OnLocationUpdateListener listener) {
		this.mUpdatesListener = listener;
	}
}
