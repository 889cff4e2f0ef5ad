// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves here.
package com.google.android.maps;

/** Moves a MapView. */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}
}
