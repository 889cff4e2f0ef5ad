/*
 * Checks T21MapsUtils's static helpers under Robolectric. These cover converting between Location
 * and microdegree GeoPoint, and picking a location provider on a shadowed LocationManager as
 * providers are turned off one by one. They also cover the reverse address of a location when none
 * is found, or when no location is given.
 */
package es.teldanor.android.mapslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;

import es.teldanor.android.mapslibrary.utils.T21MapsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager.ProviderProperties;


/** Job 10: the helpers. */
@RunWith(RobolectricTestRunner.class)
public class MapsUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void geoPointsAndLocationsConvert() {
		Location location = new Location("test");
		location.setLatitude(41.3877815);
		// The negative longitude shows truncation goes toward zero: -2170004.9 becomes -2170004,
		// not -2170005.
		location.setLongitude(-2.1700049);
		GeoPoint point = T21MapsUtils.getGeoPointFromLocation(location);
		// Truncated toward zero.
		assertEquals(41387781, point.getLatitudeE6());
		assertEquals(-2170004, point.getLongitudeE6());

		// A round trip through the default point converts microdegrees back to degrees, for
		// example 41387781 to 41.387781.
		Location barcelona = T21MapsUtils.getLocationFromGeoPoint(T21MapsUtils.getDefaultGeoPoint());
		assertEquals(41.387781, barcelona.getLatitude(), 1e-9);
		assertEquals(2.170004, barcelona.getLongitude(), 1e-9);
	}

	@Test
	public void theBestProviderRelaxesTheCriteriaUntilNoneIsEnabled() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria coarse = new Criteria();
		coarse.setAccuracy(Criteria.ACCURACY_COARSE);
		coarse.setPowerRequirement(Criteria.POWER_LOW);
		// The network provider is given coarse accuracy and low power, so it only matches once the
		// criteria are relaxed.
		shadowOf(locationManager).setProviderProperties(LocationManager.NETWORK_PROVIDER, new ProviderProperties(coarse));
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// While GPS is enabled it is chosen, ahead of the enabled network provider.
		assertEquals(LocationManager.GPS_PROVIDER, T21MapsUtils.getCriteria(locationManager));
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		// The network provider is coarse, so it is found once the criteria are relaxed.
		assertEquals(LocationManager.NETWORK_PROVIDER, T21MapsUtils.getCriteria(locationManager));
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With every provider off, the result is null rather than an exception.
		assertNull(T21MapsUtils.getCriteria(locationManager));
	}

	@Test
	public void theDeviceAddressIsEmptyWhenNoneIsFoundAndAMessageWithoutALocation() {
		// No address is found for the default location here, which gives an empty string; a null
		// location gives the fixed message instead.
		assertEquals("", T21MapsUtils.getReverseLocation(T21MapsUtils.locationByDefault(), context));
		assertEquals("No address found but Location Acknowledge", T21MapsUtils.getReverseLocation(null, context));
	}
}
