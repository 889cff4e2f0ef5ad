/*
 * Checks the address and location lookup tasks end to end against a local geocoding server. The
 * server is started once per class, and its URL goes into the property T21Geocoder reads. Each
 * test attaches a listener that stores the result in a field, then runs the task through finish.
 * finish waits for the background work and idles the main looper so the listener has fired before
 * the asserts run. The last test feeds a fixed XML string straight to the SAX handler.
 */
package es.teldanor.android.mapslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.maps.GeoPoint;

import es.teldanor.android.mapslibrary.utils.T21AddressRetrieverTask;
import es.teldanor.android.mapslibrary.utils.T21Geocoder;
import es.teldanor.android.mapslibrary.utils.T21GoogleGeocodeXmlHandler;
import es.teldanor.android.mapslibrary.utils.T21LocationRetrieverTask;
import geocoding.GeocodingServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

/** Jobs 8 and 9 against the geocoding stand-in, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class GeocodingTest {
	private static final String API_KEY = "test-key";
	private static GeocodingServer geocoding;
	private String address;
	private Location location;
	private boolean answered;

	@BeforeClass
	public static void startGeocoding() throws Exception {
		geocoding = GeocodingServer.start();
		System.setProperty(T21Geocoder.URL_PROPERTY, geocoding.url());
	}

	@AfterClass
	public static void stopGeocoding() {
		geocoding.stop();
	}

	/**
	 * get waits up to 10 s for the background work. The result is posted to the main looper, so
	 * without the idle the listener would not have run yet.
	 */
	private void finish(AsyncTask<Void, Void, ?> task) throws Exception {
		task.execute().get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private T21AddressRetrieverTask addressTask(T21AddressRetrieverTask task) {
		task.setOnAddressSearchListener(found -> address = found);
		return task;
	}

	private T21LocationRetrieverTask locationTask(String text) {
		T21LocationRetrieverTask task = new T21LocationRetrieverTask(text, API_KEY);
		task.setOnLocationSearchListener(found -> {
			// answered distinguishes a null result from a listener that was never called.
			answered = true;
			location = found;
		});
		return task;
	}

	@Test
	public void theAddressOfALocationNearAPlaceIsFound() throws Exception {
		Location nearTheCathedral = new Location("test");
		nearTheCathedral.setLatitude(41.3841);
		nearTheCathedral.setLongitude(2.1759);
		finish(addressTask(new T21AddressRetrieverTask(nearTheCathedral, API_KEY)));
		assertEquals("Pla de la Seu, 3, 08002 Barcelona, Spain", address);
	}

	@Test
	public void aPlaceIsFoundFromPartOfItsAddress() throws Exception {
		// The text is in mixed case and is only part of an address, yet the Sagrada Familia's
		// point comes back.
		finish(locationTask("carrer de MALLORCA, 401"));
		assertEquals(41.4036, location.getLatitude(), 1e-9);
		assertEquals(2.1744, location.getLongitude(), 1e-9);
	}

	@Test
	public void whatTheServiceCantAnswerGivesNullOrTheCoordinates() throws Exception {
		finish(locationTask("Nowhere street"));
		assertTrue(answered);
		assertNull(location);
		// A point with no address found gives its coordinates as text instead; (0, 0) reads Lat:
		// 0.0 and Lon: 0.0.
		finish(addressTask(new T21AddressRetrieverTask(new GeoPoint(0, 0), API_KEY)));
		assertEquals("Lat: 0.0\nLon: 0.0", address);
	}

	@Test
	public void theHandlerKeepsOnlyTheLocationsLatAndLng() throws Exception {
		// The viewport's lat and lng come after those of location, so the handler must not let
		// them overwrite 41.5 and 2.5.
		String xml = "<GeocodeResponse><result><geometry><location><lat>41.5</lat><lng>2.5</lng></location>"
				+ "<viewport><southwest><lat>41.0</lat><lng>2.0</lng></southwest></viewport></geometry></result>"
				+ "</GeocodeResponse>";
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The factory is namespace aware, as in T21Geocoder, so the handler receives the local
		// names it reads.
		factory.setNamespaceAware(true);
		T21GoogleGeocodeXmlHandler handler = new T21GoogleGeocodeXmlHandler();
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		assertEquals(41.5, handler.getLocationResult().getLatitude(), 0);
		assertEquals(2.5, handler.getLocationResult().getLongitude(), 0);
	}
}
