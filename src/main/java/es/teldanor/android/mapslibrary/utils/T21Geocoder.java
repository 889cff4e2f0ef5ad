/*
 * Sends GET requests to a geocoding service that answers in XML, and reads one value from each
 * answer. reverseGeocode parses the whole reply with DOM and takes the first formatted address.
 * reverseAddress streams the reply through a SAX handler that collects lat and lng. Both build
 * their request through ask, which adds the base URL and the URL-encoded key. Connection and parse
 * errors are thrown to the caller.
 */
package es.teldanor.android.mapslibrary.utils;

import android.location.Location;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

/**
 * Asks the geocoding web service, in its XML form, for the address of a point and the point of an
 * address.
 */
public final class T21Geocoder {
	/**
	 * The system property that holds the service's base URL; Google's XML endpoint when unset.
	 */
	public static final String URL_PROPERTY = "t21.geocoder.url";
	private static final String DEFAULT_URL = "https://maps.googleapis.com/maps/api/geocode/xml";

	private T21Geocoder() {
	}

	/**
	 * @return The first result's formatted address, or "error" when the service's status is not OK
	 */
	public static String reverseGeocode(Location location, String apiKey) throws Exception {
		// The coordinates are written as Java's double text, for example latlng=41.3841,2.1759.
		// The try block closes the stream on every path.
		try (InputStream in = ask("latlng=" + location.getLatitude() + "," + location.getLongitude(), apiKey)) {
			Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			if (!"OK".equals(answer.getElementsByTagName("status").item(0).getTextContent().trim())) {
				return "error";
			}
			// When the reply holds several results, only the first formatted_address element is
			// returned.
			return answer.getElementsByTagName("formatted_address").item(0).getTextContent().trim();
		}
	}

	/**
	 * @return The location of the first result, or null when the service finds none
	 */
	public static Location reverseAddress(String address, String apiKey) throws Exception {
		// The address is encoded as UTF-8 form data, so "carrer de MALLORCA, 401" is sent as
		// carrer+de+MALLORCA%2C+401.
		try (InputStream in = ask("address=" + URLEncoder.encode(address, "UTF-8"), apiKey)) {
			// The handler reads local names, which the parser gives only when namespace aware.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			T21GoogleGeocodeXmlHandler handler = new T21GoogleGeocodeXmlHandler();
			factory.newSAXParser().parse(in, handler);
			// If either coordinate is missing, as when the service finds no result, the method
			// returns null rather than a half-filled location.
			if (handler.lat == null || handler.lng == null) {
				return null;
			}
			return handler.getLocationResult();
		}
	}

	private static InputStream ask(String query, String apiKey) throws Exception {
		// The property is read on each call, so changing it affects the next request. When it is
		// unset, DEFAULT_URL is used.
		URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + "?" + query + "&key="
				+ URLEncoder.encode(apiKey, "UTF-8"));
		// For an HTTP error status, getInputStream throws an IOException, which reaches the
		// caller.
		return ((HttpURLConnection) url.openConnection()).getInputStream();
	}
}
