/*
 * Looks up a street address for a location on a background thread and passes it to an optional
 * listener on the UI thread. Either constructor stores a Location, converting a GeoPoint first.
 * doInBackground calls T21Geocoder.reverseGeocode with the key and turns any exception into null.
 * onPostExecute replaces a null or "error" result with a latitude and longitude text, so a set
 * listener never receives null.
 */
package es.teldanor.android.mapslibrary.utils;

import android.location.Location;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;

public final class T21AddressRetrieverTask extends AsyncTask<Void, Void, String> {

	private Location mSearchLocation;
	private String mApiKey;
	private OnAddressSearchListener mListener;

	public T21AddressRetrieverTask(Location locationToSearch, String apiKey) {
		mSearchLocation = locationToSearch;
		mApiKey = apiKey;
	}

	public T21AddressRetrieverTask(GeoPoint geoPointToSearch, String apiKey) {
		// The GeoPoint's microdegrees are divided by 1E6, so the stored location has six decimal
		// digits at most.
		mSearchLocation = T21MapsUtils.getLocationFromGeoPoint(geoPointToSearch);
		mApiKey = apiKey;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return T21Geocoder.reverseGeocode(mSearchLocation, mApiKey);
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mListener != null) {
			// For a location at 10.5, -3.25 the fallback text is "Lat: 10.5" and "Lon: -3.25" on
			// two lines.
			if (result == null || result.equals("error")) {
				result = new StringBuilder("Lat: ").append(mSearchLocation.getLatitude()).append("\n").append("Lon: ")
						.append(mSearchLocation.getLongitude()).toString();
			}
			mListener.onAddressRetrieved(result);
		}
	}

	public OnAddressSearchListener getOnAddressSearchListener() {
		return mListener;
	}

	public void setOnAddressSearchListener(OnAddressSearchListener listener) {
		this.mListener = listener;
	}

	public interface OnAddressSearchListener {
		public void onAddressRetrieved(String address);
	}
}
