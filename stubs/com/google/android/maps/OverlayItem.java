// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves here.
package com.google.android.maps;

/** An item of an ItemizedOverlay: a point with a title and a snippet. */
public class OverlayItem {
	private final GeoPoint mPoint;

	/** The title and snippet are not shown here. */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
