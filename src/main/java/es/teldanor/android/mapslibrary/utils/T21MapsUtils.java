/*
 * Static location helpers: choosing an enabled location provider, converting between degree-based
 * Location and microdegree GeoPoint, default values, and reverse geocoding with Android's Geocoder
 * into one address string.
 */
package es.teldanor.android.mapslibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class T21MapsUtils extends Criteria {

	private static T21MapsUtils criteria;
	
	/**
	 * Asks for the best enabled provider with fine accuracy, then coarse, then no accuracy
	 * requirement, and returns the first non-null name. It returns null when no enabled provider
	 * matches even the last request.
	 */
	public static String getCriteria(LocationManager locationManager) {
		criteria = new T21MapsUtils();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		
		String locationProvider = locationManager.getBestProvider(criteria, true);
		
		if (locationProvider == null) {
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			locationProvider = locationManager.getBestProvider(criteria, true);
		}
		if (locationProvider == null) {
			criteria.setAccuracy(Criteria.NO_REQUIREMENT);
			locationProvider = locationManager.getBestProvider(criteria, true);
		}

		return locationProvider;
	}
	
	public static GeoPoint getGeoPointFromLocation(Location loc){
		// GeoPoint stores microdegrees as int, and the cast truncates toward zero. For example,
		// 41.3877815 becomes 41387781.
		return new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
	}
	
	/**
	 * GeoPoint por defecto. Tomando el centro de Barcelona como referencia.
	 * @return - GeoPoint por defecto.
	 */
	public static GeoPoint getDefaultGeoPoint() {
		return new GeoPoint(41387781, 2170004);
	}
	
	public static Location getLocationFromGeoPoint(GeoPoint geoP){
		Location loc = new Location("default");
		// Dividing by 1E6 gives double degrees, so 2170004 becomes 2.170004.
		loc.setLatitude(geoP.getLatitudeE6()/1E6);
		loc.setLongitude(geoP.getLongitudeE6()/1E6);
		
		return loc;
	}
	
	/**
	 * Localizacion por defecto, sin coordenadas asignadas.
	 * @return - Location por defecto.
	 */
	 public static Location locationByDefault(){
		// A new Location keeps latitude and longitude at 0.0 until they are set.
		Location defaultLocation = new Location("default");
		 
		 return defaultLocation;
	 }
	 
	/**
	 * Retorna la localizacion inversa de una Location.
	 * @return - direccion de campo {@link String} de la localizacion inversa de la Location.
	 */
	public static String getReverseLocation(Location loc, Context ctx){
		Geocoder gc = new Geocoder(ctx, Locale.getDefault());
		StringBuilder sb = null;
		// This text is returned when loc is null or the lookup throws IOException. A lookup that
		// finds no address returns an empty string instead, because sb stays empty.
		String addressString = "No address found but Location Acknowledge";
		if(loc != null){
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			List<Address> addresses;
			try {
				// Asking for one result means only the best match is read.
				addresses = gc.getFromLocation(lat, lng, 1);
				sb = new StringBuilder();
				if (addresses.size() > 0) {
					Address address = addresses.get(0);
					if(address.getAddressLine(0) != null)
						sb.append(address.getAddressLine(0)).append(" ");
					if(address.getAddressLine(1) != null) 
						sb.append(address.getAddressLine(1)).append(" ");
					if(address.getAddressLine(2) != null) 
						sb.append(address.getAddressLine(2)).append(" ");
					if(address.getAddressLine(3) != null)
						sb.append(address.getAddressLine(3)).append(" ");
				}
				addressString = sb.toString();
			} catch (IOException e) {}
		}
		return addressString;
	}		
}
