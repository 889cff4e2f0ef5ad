// Stand-in for es.teldanor.T21LocationService, a library that no registry serves here: a small
// working service that takes GPS fixes from LocationManager and reports them to one listener.
package es.teldanor.T21LocationService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

public class T21LocationService extends Service implements LocationListener {
	/** How accurate, in metres, a fix must be to seem good, from the least to the most accurate level. */
	private static final float[] ACCURACY_LEVELS = { 500f, 100f, 50f, 20f };
	private static int mAccuracyLevel = 1;
	private static LocationServiceListener mListener;
	private LocationManager mLocationManager;

	public static void setUpdateListener(LocationServiceListener listener) {
		mListener = listener;
	}

	public static void increaseAccuracy() {
		mAccuracyLevel = Math.min(mAccuracyLevel + 1, ACCURACY_LEVELS.length - 1);
	}

	public static void decreaseAccuracy() {
		mAccuracyLevel = Math.max(mAccuracyLevel - 1, 0);
	}

	/** Asks for GPS fixes every "distance" metres (an int extra). */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocationManager.removeUpdates(this);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, intent.getIntExtra("distance", 0), this,
				Looper.getMainLooper());
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		float limit = ACCURACY_LEVELS[mAccuracyLevel];
		boolean good = location.hasAccuracy() && location.getAccuracy() <= limit;
		String reason = location.hasAccuracy() ? "accuracy " + location.getAccuracy() + " m, level asks " + limit + " m"
				: "no accuracy";
		if (mListener != null) {
			mListener.updateLocation(location, reason, good);
		}
	}

	@Override
	public void onDestroy() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
