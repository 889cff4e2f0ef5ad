package es.teldanor.android.mapslibrary.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

/**
 * Draws its items itself with an edge fading effect. The map view, projection, screen sizes and
 * open balloon are static and shared by every instance, so only one balloon is open at a time
 * across all overlays.
 */
public final class T21ItemizedOverlay<T extends T21AOverlayItem> extends ItemizedOverlay implements
		T21BalloonBaseAdapter.OnBalloonCloseListener {
	/**
	 * Source of overlay ids. Each new overlay takes the next value, and no value is reused while
	 * the class is loaded.
	 */
	private static int mOverlayCount = 0;
	private static View mBalloonView;

	private static boolean mItemsHaveBalloons = true;
	private static MapView mMapView;
	private int mId;
	private boolean mIsOverlayHidden;
	private ArrayList<T> mItems;
	private OnBalloonClickListener mBalloonClickListener;
	private OnMapItemClickListener mMapItemClickListener;

	private static int mWidth;
	private static int mHeight;
	private static int mWidthMargin;
	private static int mHeightMargin;

	private Paint mPaint;
	private Paint mShadowPaint;
	private Matrix mMatrix;
	private Bitmap mCurrentPin;
	private T21BalloonBaseAdapter<T> mAdapter;
	private Point mItemPoint;
	private static Projection mMapProjection;

	private static final int MAX_ALPHA_LEVEL = 255;
	private static final int MIN_ALPHA_LEVEL = 0;
	private static final float MAX_ITEMS_SCALE = 1.0f;
	private static final float MIN_ITEMS_SCALE = 0.4f;

	private static ITEMS_FADING_LEVEL mFadingLevel = ITEMS_FADING_LEVEL.FADE_ALPHA_SIZE;

	public enum ITEMS_FADING_LEVEL {
		FADE_ONLY_ALPHA, FADE_ONLY_SIZE, FADE_ALPHA_SIZE, NO_FADE_EFFECT
	}

	/**
	 * The main constructor
	 * 
	 * @param defaultMarker
	 *            The default marker to show in the map for the overlay items
	 * @param onBalloonClickListener
	 *            The listener to receive the balloon click event
	 * @param onMapItemClickListener
	 *            The listener to receive the item click event
	 */
	protected T21ItemizedOverlay(Drawable defaultMarker, OnBalloonClickListener onBalloonClickListener,
			OnMapItemClickListener onMapItemClickListener) {
		// boundCenterBottom anchors the default marker at its bottom centre, the same anchor the
		// custom drawing uses.
		super(boundCenterBottom(defaultMarker));
		init(onBalloonClickListener, onMapItemClickListener);
	}

	private void init(OnBalloonClickListener onBalloonClickListener, OnMapItemClickListener onMapItemClickListener) {
		mId = mOverlayCount;
		mOverlayCount++;
		mItems = new ArrayList<T>();
		mBalloonClickListener = onBalloonClickListener;
		mMapItemClickListener = onMapItemClickListener;
		mIsOverlayHidden = false;

		mPaint = new Paint();
		mShadowPaint = new Paint();
		mShadowPaint.setAlpha(100);
		// Zero multiply and zero add turn every pixel black; with alpha 100 this gives a
		// translucent shadow.
		mShadowPaint.setColorFilter(new LightingColorFilter(0x000000, 0x000000));

		mMatrix = new Matrix();
		mItemPoint = new Point();
	}

	/**
	 * Margins are a seventh of the width and an eighth of the height. Example: a 700x800 view
	 * gives margins of 100 and 100.
	 */
	public void getScreenSize() {
		if (mMapView != null) {
			mWidth = mMapView.getRight() - mMapView.getLeft();
			mHeight = mMapView.getBottom() - mMapView.getTop();
			mWidthMargin = mWidth / 7;
			mHeightMargin = mHeight / 8;
		}
	}

	/**
	 * Adds a new Item to the overlay
	 * 
	 * @param item
	 *            The new Item to add to the overlay
	 */
	protected void add(T item) {
		mItems.add(item);
		loadPin(item);
		populate();
	}

	/**
	 * The pin bitmap is decoded once, from the first item added through add or addAll, and reused
	 * for every item. Needs the static MapView set.
	 */
	private void loadPin(T item) {
		if (mCurrentPin == null) {
			mCurrentPin = BitmapFactory.decodeResource(mMapView.getResources(), item.getMarkerId());
		}
	}

	/**
	 * Adds a list of items to the overlay
	 * 
	 * @param items
	 *            A list of items to add to the overlay
	 */
	protected void addAll(ArrayList<T> items) {
		mItems.addAll(items);
		if (!items.isEmpty()) {
			loadPin(items.get(0));
		}
		populate();
	}

	/**
	 * Removes the given item int the param from the Overlay
	 * 
	 * @param item
	 *            The T21AOverlayItem to remove from the Overlay
	 */
	protected void remove(T21AOverlayItem item) {
		mItems.remove(item);
		populate();
	}

	/**
	 * Removes the index element of the T21AOverlayItem list of the overlay
	 * 
	 * @param index
	 *            The index to remove from the T21AOverlayItem list
	 */
	protected void remove(int index) {
		mItems.remove(index);
		populate();
	}

	/**
	 * Removes all T21AOverlayItem that exists in the given list
	 * 
	 * @param items
	 *            The T21AOverlayItem list to be removed
	 */
	protected void removeAll(ArrayList<T21AOverlayItem> items) {
		mItems.removeAll(items);
		populate();
	}

	/**
	 * Removes all the items from the list
	 */
	protected void clear() {
		mItems.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		// Only the point is passed; title and snippet stay empty because balloons come from the
		// adapter.
		return new OverlayItem(mItems.get(i).getPoint(), "", "");
	}

	@Override
	public int size() {
		return mItems.size();
	}

	/**
	 * @return The id of the Overlay. Used to be identified between the other
	 *         T21ItemizedOverlay<T>
	 */
	protected int getId() {
		return mId;
	}

	/**
	 * Set the Overlay visibility
	 * 
	 * @param visible
	 *            Indicates if the overlay is visible or not
	 */
	protected void showOverlay(boolean visible) {
		// The redraw is requested when showing as well as when hiding, so the change appears at
		// once.
		mIsOverlayHidden = !visible;

		if (mIsOverlayHidden) {
			// Overlay is being hidden. If a balloon is opened and it is on
			// this overlay, it has to be closed
			if (isBalloonInOverlay()) {
				closeBalloon();
			}
		}
		mMapView.invalidate();
	}

	private boolean isBalloonInOverlay() {
		if (mBalloonView != null && mBalloonView.getTag() != null) {
			// Tag format is "overlayId@itemIndex", as set in createBalloonView.
			String[] aux = ((String) mBalloonView.getTag()).split("@");
			Integer idBalloonOverlay = Integer.valueOf(aux[0]);
			return idBalloonOverlay.equals(mId);
		}
		return false;
	}

	public static ITEMS_FADING_LEVEL getFadingLevel() {
		return mFadingLevel;
	}

	public static void setFadingLevel(ITEMS_FADING_LEVEL fadingLevel) {
		mFadingLevel = fadingLevel;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Hidden overlays draw nothing. NO_FADE_EFFECT falls back to the standard drawing.
		if (!mIsOverlayHidden) {
			boolean applyAlpha = true;
			boolean applySize = false;

			switch (mFadingLevel) {
			case FADE_ONLY_ALPHA: {
				applyAlpha = true;
				applySize = false;
				break;
			}
			case FADE_ONLY_SIZE: {
				applyAlpha = false;
				applySize = true;
				break;
			}
			case FADE_ALPHA_SIZE: {
				applyAlpha = true;
				applySize = true;
				break;
			}
			case NO_FADE_EFFECT: {
				super.draw(canvas, mapView, shadow);
				return;
			}
			}

			drawCustom(canvas, applyAlpha, applySize, shadow);
		}
	}

	private void drawCustom(Canvas canvas, boolean applyAlpha, boolean applySize, boolean shadow) {
		// Pins are drawn in the normal pass only, so each is painted once with its computed alpha.
		if (shadow) {
			return;
		}
		// Sizes are recomputed on every draw because the map view can change size.
		getScreenSize();
		float scale = MAX_ITEMS_SCALE;
		for (T item : mItems) {
			// Uses the projection captured in setMapView.
			mMapProjection.toPixels(item.getPoint(), mItemPoint);

			if (isPointInvisible(mItemPoint)) {
				continue;
			}

			// Alpha is reset for each item because the Paint is shared.
			mPaint.setAlpha(MAX_ALPHA_LEVEL);
			if (applyAlpha) {
				mPaint.setAlpha(getAlphaLevel(mItemPoint));
			}

			mMatrix.reset();
			if (applySize) {
				scale = getItemScale(mItemPoint);
				mMatrix.postScale(scale, scale);
			}
			// Anchors the scaled pin at its bottom centre. Example: a 40x60 pin at scale 0.5 is
			// shifted left 10 and up 30.
			mMatrix.postTranslate(mItemPoint.x - (mCurrentPin.getWidth() * scale / 2f), mItemPoint.y
					- (mCurrentPin.getHeight() * scale));

			canvas.drawBitmap(mCurrentPin, mMatrix, mPaint);
		}
	}

	private float getItemScale(Point item) {
		// Scale falls linearly from 1 at the inner edge of a margin to 0 at the screen edge, then
		// is clamped to 0.4. Example: margin 100 and x 50 give 0.5; x 20 gives 0.2, which is
		// clamped to 0.4.
		float coefX = MAX_ITEMS_SCALE / mWidthMargin;
		float coefY = MAX_ITEMS_SCALE / mHeightMargin;

		float res = MAX_ITEMS_SCALE;
		float down = MAX_ITEMS_SCALE;
		float left = MAX_ITEMS_SCALE;
		float right = MAX_ITEMS_SCALE;
		float up = MAX_ITEMS_SCALE;

		if (isPointInDownBorder(item)) {
			down = (mHeight - item.y) * coefY;
		}

		if (isPointInLeftBorder(item)) {
			left = item.x * coefX;
		}

		if (isPointInRightBorder(item)) {
			right = (mWidth - item.x) * coefX;
		}

		if (isPointInUpBorder(item)) {
			up = item.y * coefY;
		}

		// The nearest border decides; points outside all margins keep 1.
		res = fMin(down, left, right, up);

		if (res < MIN_ITEMS_SCALE) {
			return MIN_ITEMS_SCALE;
		}

		return res;
	}

	private float fMin(float... f) {
		// -1 marks a result not yet set. With fewer than two values, -1 is returned.
		float res = -1;

		if (f.length > 1) {
			for (int i = 0; i < f.length - 1; i++) {
				if (res == -1) {
					res = Math.min(f[i], f[i + 1]);
				} else {
					res = Math.min(f[i + 1], res);
				}
			}
			return res;
		}
		return res;
	}

	private int iMin(int... f) {
		int res = -1;

		if (f.length > 1) {
			for (int i = 0; i < f.length - 1; i++) {
				if (res == -1) {
					res = Math.min(f[i], f[i + 1]);
				} else {
					res = Math.min(f[i + 1], res);
				}
			}
			return res;
		}
		return res;
	}

	private int getAlphaLevel(Point item) {
		// The division is done in floats, so margins wider than 255 still fade. Example: margin 100
		// gives 255/100 = 2.55, so x 50 gives alpha 127. Points slightly off screen give negative
		// values, which are clamped to 0.
		float coefX = (float) (MAX_ALPHA_LEVEL - MIN_ALPHA_LEVEL) / mWidthMargin;
		float coefY = (float) (MAX_ALPHA_LEVEL - MIN_ALPHA_LEVEL) / mHeightMargin;

		int res = MAX_ALPHA_LEVEL;
		int down = MAX_ALPHA_LEVEL;
		int left = MAX_ALPHA_LEVEL;
		int right = MAX_ALPHA_LEVEL;
		int up = MAX_ALPHA_LEVEL;

		if (isPointInDownBorder(item)) {
			down = (int) ((mHeight - item.y) * coefY);
		}

		if (isPointInLeftBorder(item)) {
			left = (int) (item.x * coefX);
		}

		if (isPointInRightBorder(item)) {
			right = (int) ((mWidth - item.x) * coefX);
		}

		if (isPointInUpBorder(item)) {
			up = (int) (item.y * coefY);
		}

		res = iMin(down, left, right, up);

		if (res < MIN_ALPHA_LEVEL) {
			return MIN_ALPHA_LEVEL;
		}

		return res;
	}

	private boolean isPointInDownBorder(Point item) {
		if (!isPointInvisible(item) && item.y > mHeight - mHeightMargin) {
			return true;
		}
		return false;
	}

	private boolean isPointInLeftBorder(Point item) {
		if (!isPointInvisible(item) && item.x < mWidthMargin) {
			return true;
		}
		return false;
	}

	private boolean isPointInRightBorder(Point item) {
		if (!isPointInvisible(item) && item.x > mWidth - mWidthMargin) {
			return true;
		}
		return false;
	}

	private boolean isPointInUpBorder(Point item) {
		if (!isPointInvisible(item) && item.y < mHeightMargin) {
			return true;
		}
		return false;
	}

	private boolean isPointInvisible(Point item) {
		// Points up to 5 pixels beyond the view still count as visible, so pins that straddle the
		// edge are drawn.
		if (item.y < -5 || item.y > mHeight + 5 || item.x < -5 || item.x > mWidth + 5) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean onTap(int i) {
		// Always returns true, so the tap is consumed even when balloons are off or the overlay is
		// hidden. With balloons off, a visible overlay's item click still reaches its listener.
		if (mItemsHaveBalloons) {
			if (mIsOverlayHidden) {
				return true;
			}

			final T item = mItems.get(i);
			// The tag identifies overlay and item. Tapping the item whose balloon is already open
			// does nothing; any other open balloon is closed first.
			if (mBalloonView != null && mBalloonView.getTag() != null) {
				// There is a balloon opened
				if (mBalloonView.getTag().equals(mId + "@" + i)) {
					// It is the same balloon. There is nothing to do here
					return true;
				}
				closeBalloon();
			}

			if (mAdapter != null) {
				createBalloonView(item, i);
				// The balloon is anchored to the item's point and moves with the map.
				mMapView.addView(mBalloonView, createBalloonParams(item));
				mBalloonView.setVisibility(View.VISIBLE);
				mBalloonView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mBalloonClickListener != null) {
							mBalloonClickListener.onBalloonClick(item);
						}
					}
				});
			}

			if (mMapItemClickListener != null) {
				mMapItemClickListener.onItemClick(item);
			}
		} else if (!mIsOverlayHidden && mMapItemClickListener != null) {
			mMapItemClickListener.onItemClick(mItems.get(i));
		}
		return true;
	}

	private void createBalloonView(T item, int index) {
		// The adapter's single view is reused for every balloon.
		mBalloonView = mAdapter.getBalloonView(mAdapter.getView(), item);
		mBalloonView.setTag(mId + "@" + index);
	}

	private MapView.LayoutParams createBalloonParams(T21AOverlayItem item) {
		MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		mapParams.mode = MapView.LayoutParams.MODE_MAP;
		return mapParams;
	}

	@Override
	public void onBalloonClose() {
		closeBalloon();
	}

	private void closeBalloon() {
		if (mBalloonView != null) {
			mBalloonView.setVisibility(View.GONE);
			mMapView.removeView(mBalloonView);
		}
		// Cleared even when already null, so isBalloonInOverlay reports no open balloon.
		mBalloonView = null;
	}

	/**
	 * Sets the balloon adapter to be showed each time the user click on an
	 * Overlay item
	 * 
	 * @param adapter
	 *            The Balloon adapter where is easy to change values in a
	 *            different view
	 */
	public void setBalloonAdapter(T21BalloonBaseAdapter<T> adapter) {
		this.mAdapter = adapter;
		if (mAdapter != null) {
			// Lets the adapter's closeBalloon reach this overlay.
			this.mAdapter.setOnBalloonCloseListener(this);
		}
	}

	public static void setMapView(MapView mapView) {
		mMapView = mapView;

		if (mMapView != null) {
			// The projection is read only here, so a new MapView needs another call.
			mMapProjection = mMapView.getProjection();
		}
	}

	public static void setItemsHaveBalloons(boolean itemsHaveBalloons) {
		mItemsHaveBalloons = itemsHaveBalloons;
	}

	/**
	 * Interface to implement that will be called when the user clicks in a
	 * balloon
	 */
	public interface OnBalloonClickListener<T extends T21AOverlayItem> {
		/**
		 * Method to implement to get the event when user clicks on a balloon
		 * 
		 * @param item
		 */
		void onBalloonClick(T item);
	}

	public interface OnMapItemClickListener<T extends T21AOverlayItem> {
		/**
		 * Method to implement when a user clicks on a Overlay item
		 * 
		 * @param item
		 */
		void onItemClick(T item);

	}
}
