/*
 * Turns an address string into a Location on a background thread through
 * T21Geocoder.reverseAddress, then hands it to the listener on the UI thread. Unlike the address
 * task there is no fallback: any exception gives null, and the listener receives that null as is.
 */
package es.teldanor.android.mapslibrary.utils;

import android.location.Location;
import android.os.AsyncTask;

public final class T21LocationRetrieverTask extends AsyncTask<Void, Void, Location> {

	private String mSearchAddress;
	private String mApiKey;
	private OnLocationSearchListener mListener;

	public T21LocationRetrieverTask(String addressToSearch, String apiKey) {
		mSearchAddress = addressToSearch;
		mApiKey = apiKey;
	}

	@Override
	protected Location doInBackground(Void... params) {
		try {
			return T21Geocoder.reverseAddress(mSearchAddress, mApiKey);
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Location result) {
		super.onPostExecute(result);
		// With no listener set when the task finishes, the result is dropped.
		if (mListener != null) {
			mListener.onLocationRetrieved(result);
		}
	}

	public OnLocationSearchListener getOnLocationSearchListener() {
		return mListener;
	}

	public void setOnLocationSearchListener(OnLocationSearchListener listener) {
		this.mListener = listener;
	}

	public interface OnLocationSearchListener {
		public void onLocationRetrieved(Location locationResult);
	}

}
