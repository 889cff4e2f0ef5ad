package es.teldanor.android.mapslibrary.overlays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class T21BalloonBaseAdapter<T extends T21AOverlayItem> {

	private View mView;
	private OnBalloonCloseListener mCloseListener;

	public T21BalloonBaseAdapter(Context context, int layoutBalloonId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the overlay supplies MapView.LayoutParams when it adds the
		// view.
		mView = inflater.inflate(layoutBalloonId, null);
	}

	public T21BalloonBaseAdapter(View balloonView) {
		mView = balloonView;
	}
	
	public View getView(){
		return mView;
	}

	/**
	 * Asks the overlay registered through setBalloonAdapter to close its balloon. Does nothing
	 * before one is registered.
	 */
	public void closeBalloon() {
		if (mCloseListener != null) {
			mCloseListener.onBalloonClose();
		}
	}

	protected void setOnBalloonCloseListener(OnBalloonCloseListener listener) {
		mCloseListener = listener;
	}

	protected interface OnBalloonCloseListener {
		void onBalloonClose();
	}

	/**
	 * Used to determine the balloon view, base on the selected item
	 * 
	 * @param item
	 *            The selected item
	 * @return The balloon view to be showed
	 */
	protected abstract View getBalloonView(View balloonView, T item);
}
