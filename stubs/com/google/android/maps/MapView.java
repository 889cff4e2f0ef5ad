// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves here.
// It plays the host's part: draws its overlays, hands them a tap, lays out views at their points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A flat map around a centre, at a fixed scale. */
public class MapView extends ViewGroup {
	/**
	 * This stub maps microdegrees to pixels linearly at one fixed scale with no zoom, while the
	 * add-on's projection is Mercator and depends on the zoom level.
	 */
	private static final int MICRODEGREES_PER_PIXEL = 100;
	private static final int TAP_SLOP = 10;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private float mDownX;
	private float mDownY;

	/** Follows the view's size and centre at each call. */
	private final Projection mProjection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			Point point = out != null ? out : new Point();
			point.set(getWidth() / 2 + (in.getLongitudeE6() - mCenter.getLongitudeE6()) / MICRODEGREES_PER_PIXEL,
					getHeight() / 2 - (in.getLatitudeE6() - mCenter.getLatitudeE6()) / MICRODEGREES_PER_PIXEL);
			return point;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint(mCenter.getLatitudeE6() - (y - getHeight() / 2) * MICRODEGREES_PER_PIXEL,
					mCenter.getLongitudeE6() + (x - getWidth() / 2) * MICRODEGREES_PER_PIXEL);
		}
	};

	/**
	 * The API key is ignored and no map tiles are fetched or drawn here, whereas the add-on's
	 * MapView shows tiles only with a valid key.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public MapController getController() {
		return new MapController(this);
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		requestLayout();
		invalidate();
	}

	/** Draws the overlays in order, each in a shadow pass then a normal one, below the added views. */
	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	/** A touch that goes up where it went down is a tap, offered to the overlays from the top. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag doesn't pan the map in this stub, unlike the add-on's MapView; only a tap within
		// TAP_SLOP pixels is acted on.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - mDownX) < TAP_SLOP
				&& Math.abs(event.getY() - mDownY) < TAP_SLOP) {
			GeoPoint tap = mProjection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = mOverlays.size() - 1; i >= 0 && !mOverlays.get(i).onTap(tap, this); i--) {
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/** Lays each added view out with its bottom centre on its point (BOTTOM_CENTER). */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Point point = mProjection.toPixels(((LayoutParams) child.getLayoutParams()).point, null);
			int left = point.x - child.getMeasuredWidth() / 2;
			child.layout(left, point.y - child.getMeasuredHeight(), left + child.getMeasuredWidth(), point.y);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** The view follows the map. */
		public static final int MODE_MAP = 0;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public int mode = MODE_MAP;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
