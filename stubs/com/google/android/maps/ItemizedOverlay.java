// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves here.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** An overlay of items that all show one marker, drawn at each item's point. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre stands on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Takes the items from createItem, after they change. */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn in the shadow pass in this stub, unlike the Maps add-on, whose
		// ItemizedOverlay draws a shadow of each marker there.
		if (shadow) {
			return;
		}
		Rect anchored = mDefaultMarker.copyBounds();
		Point point = new Point();
		// Every item is drawn with the one default marker here, even where the add-on would draw
		// an item's own marker.
		for (Item item : mItems) {
			mapView.getProjection().toPixels(item.getPoint(), point);
			mDefaultMarker.setBounds(anchored.left + point.x, anchored.top + point.y, anchored.right + point.x,
					anchored.bottom + point.y);
			mDefaultMarker.draw(canvas);
		}
		mDefaultMarker.setBounds(anchored);
	}

	/** Hands the tap to onTap(index) of the topmost item whose marker holds it. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point point = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(mItems.get(i).getPoint(), point);
			if (mDefaultMarker.getBounds().contains(tap.x - point.x, tap.y - point.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
