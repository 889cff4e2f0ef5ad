package es.teldanor.android.mapslibrary.activity;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import es.teldanor.android.mapslibrary.location.T21LocationProvider;
import es.teldanor.android.mapslibrary.location.T21MyLocationOverlay;
import es.teldanor.android.mapslibrary.overlays.T21AOverlayItem;
import es.teldanor.android.mapslibrary.overlays.T21FilterManager;
import es.teldanor.android.mapslibrary.overlays.T21ItemizedOverlay;
import es.teldanor.android.mapslibrary.overlays.T21ItemsManager;

import java.util.List;

/**
 * Class that provides useful functions to manage a Google Map
 */
public abstract class T21MapActivity<T extends T21AOverlayItem> extends MapActivity
		implements T21ItemizedOverlay.OnBalloonClickListener<T>, T21ItemizedOverlay.OnMapItemClickListener<T> {

	private MapView mMapView;
	private List<Overlay> mMapOverlays;
	private T21MyLocationOverlay mMyLocationOverlay;
	private T21ItemsManager mItemsManager;
	private T21FilterManager mFilterManager;

    /**
     * MapActivity requires this; returning false reports that no route is drawn on the map.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The null checks keep managers that already exist. The activity is passed as the context
		// and as both click listeners.
		if (mItemsManager == null) {
			mItemsManager = T21ItemsManager.getInstance(this, this, this);
		}

		if (mFilterManager == null) {
			mFilterManager = T21FilterManager.getInstance(this);
		}
	}

	/**
	 * Sets the MapView to be used and initializes the class properties
	 * 
	 * @param mapView
	 */
	public final void setMapView(MapView mapView) {
		// Also gives the view to T21ItemizedOverlay statically. Items can only be added to
		// overlays after this, because their pin bitmap is loaded through this view's resources.
		mMapView = mapView;
		if (mMapView != null) {
			mMapOverlays = mMapView.getOverlays();
			T21ItemizedOverlay.setMapView(mMapView);
		}
	}

	/**
	 * Initializes the map view but Overlays won't be initialized
	 * 
	 * @param mapView
	 */
	public final void setMapViewWithoutOverlays(MapView mapView) {
		// Leaves the static MapView of T21ItemizedOverlay untouched.
		mMapView = mapView;
		if (mMapView != null) {
			mMapOverlays = mMapView.getOverlays();
		}
	}

	/**
	 * Updates the user location with the last known location
	 */
	public final void updateMyLocation() {
		updateMyLocation(T21LocationProvider.getInstance().getLastLocation());
	}

	/**
	 * Updates the user location with the given coordinates
	 * 
	 * @param location
	 *            The location where to draw the user location marker
	 */
	public final void updateMyLocation(Location location) {
		updateMyLocation(location, T21LocationProvider.getInstance().getLocationDrawable());
	}

	/**
	 * Updates the user location with the given coordinates and the given
	 * location marker
	 * 
	 * @param location
	 *            The location where to draw the user location marker
	 * @param locationPin
	 *            The user location marker to be used
	 */
	public final void updateMyLocation(Location location, Drawable locationPin) {
		// Needs setMapView or setMapViewWithoutOverlays first, for mMapOverlays. The overlay is
		// created and added once; later calls only move the fix and ignore locationPin.
		if (mMyLocationOverlay == null) {
			mMyLocationOverlay = new T21MyLocationOverlay(locationPin, location);
			mMapOverlays.add(mMyLocationOverlay);
		} else {
			mMyLocationOverlay.setLastFix(location);
		}
	}

	/**
	 * @return All the active Overlays in the MapView
	 */
	public final List<Overlay> getMapOverlays() {
		return mMapOverlays;
	}

	/**
	 * @return The ItemsManager who contains all the points of Interests in the
	 *         MapView
	 */
	public final T21ItemsManager getItemsManager() {
		return mItemsManager;
	}

	/**
	 * @return The T21FilterManager class to manager Overlays visibility in an
	 *         easy way
	 */
	public final T21FilterManager getFilterManager() {
		return mFilterManager;
	}

	/**
	 * On Balloon click listener used to manage item balloon click. Does
	 * nothing by default; override it to handle the event
	 */
	@Override
	public void onBalloonClick(T item) {
	}

	@Override
	public void onItemClick(T item) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the items and drops this activity from both managers, unless a newer map activity
		// holds them. Also clears the MapView held statically by T21ItemizedOverlay, which
		// outlives this activity.
		T21ItemsManager.release(this);
		T21FilterManager.release(this);
		mItemsManager = null;
		mFilterManager = null;
		T21ItemizedOverlay.setMapView(null);
		mMapView = null;
		mMyLocationOverlay = null;
	}
}
