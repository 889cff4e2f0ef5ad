// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves here.
package com.google.android.maps;

import android.graphics.Canvas;

/** A layer drawn on a MapView, which also offers it the taps. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** @return true when this overlay takes the tap, so that the overlays below don't get it */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
