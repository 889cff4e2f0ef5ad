/*
 * Each map item supplies its geographic position and a marker drawable resource id.
 */
package es.teldanor.android.mapslibrary.overlays;

import com.google.android.maps.GeoPoint;

public interface T21AOverlayItem {
	GeoPoint getPoint();
	/**
	 * The overlay decodes this id once, from its first added item, as the pin for all its items.
	 */
	int getMarkerId();
}
