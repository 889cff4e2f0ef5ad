package es.teldanor.android.mapslibrary.overlays;

import com.google.android.maps.Overlay;

import es.teldanor.android.mapslibrary.activity.T21MapActivity;

import java.util.Hashtable;

public final class T21FilterManager<T extends T21AOverlayItem> {
	private static T21FilterManager<T21AOverlayItem> mInstance = new T21FilterManager<T21AOverlayItem>();
	private static T21MapActivity<T21AOverlayItem> mActivity;

	/**
	 * Every call replaces the static activity, so the manager acts on the last activity that
	 * called getInstance.
	 */
	public static T21FilterManager<T21AOverlayItem> getInstance(T21MapActivity activity) {
		mActivity = activity;
		return mInstance;
	}

	/**
	 * Drops the static activity when it is the given one, so a destroyed activity is not kept
	 * alive. A newer activity keeps its own.
	 */
	public static void release(T21MapActivity activity) {
		if (mActivity == activity) {
			mActivity = null;
		}
	}

	private T21FilterManager() {

	}

	/**
	 * Manages the Item's group visibility; hiding a group closes its opened
	 * balloon
	 * 
	 * @param itemsVisibility
	 *            If items should be visible or not
	 * @param markerId
	 *            The marker id to set visibility
	 */
	public void setItemsVisibility(boolean itemsVisibility, int markerId) {
		// Overlays are keyed by marker id; an unknown id is ignored.
		Hashtable<Integer, T21ItemizedOverlay<T21AOverlayItem>> overlays = mActivity.getItemsManager()
				.getOverlaysController();

		if (overlays != null && overlays.containsKey(markerId)) {
			overlays.get(markerId).showOverlay(itemsVisibility);
		}
	}

	/**
	 * Sets all the filters to visible state
	 */
	public void showAllItems() {
		// Needs the map view set. Only T21ItemizedOverlay instances are touched; the location
		// overlay is left as it is.
		for (Overlay overlay : mActivity.getMapOverlays()) {
			if(overlay instanceof T21ItemizedOverlay<?>){
				((T21ItemizedOverlay<?>)overlay).showOverlay(true);	
			}			
		}
	}
}
