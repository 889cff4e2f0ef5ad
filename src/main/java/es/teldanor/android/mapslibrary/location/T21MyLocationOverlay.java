/*
 * Draws a single pin for the user's location. setLastFix replaces the fix; on each map draw, the
 * fix is projected to pixels and the pin's bounds are set so its bottom centre sits on that point.
 */
package es.teldanor.android.mapslibrary.location;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import es.teldanor.android.mapslibrary.utils.T21MapsUtils;

/**
 * Draws the user location pin at the last fix, with its bottom centre on the fix's point.
 */
public final class T21MyLocationOverlay extends Overlay {
	private Drawable mPin;
	private Location mLastFix;
	/**
	 * Reused on every draw, so projecting the fix allocates no new Point.
	 */
	private Point mFixPoint = new Point();

	public T21MyLocationOverlay(Drawable pin, Location fix) {
		mPin = pin;
		mLastFix = fix;
	}

	public void setLastFix(Location fix) {
		mLastFix = fix;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn while there is no fix.
		if (mLastFix != null && !shadow) {
			// Only the non-shadow pass draws, so the pin appears once per map draw.
			mapView.getProjection().toPixels(T21MapsUtils.getGeoPointFromLocation(mLastFix), mFixPoint);
			// For an odd width such as 25, halving gives 12 per side and bounds 24 wide, yet
			// centerX still lands exactly on the fix's x.
			int halfWidth = mPin.getIntrinsicWidth() / 2;
			mPin.setBounds(mFixPoint.x - halfWidth, mFixPoint.y - mPin.getIntrinsicHeight(), mFixPoint.x + halfWidth,
					mFixPoint.y);
			mPin.draw(canvas);
		}
	}
}
