// Stand-in for Google's geocoding web service, which can't be had here: a loopback HTTP server that
// answers the service's XML form from the places in stubs/geocoding/places.txt (address|lat|lng).
package geocoding;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GeocodingServer {
	/** A latlng farther than this, in degrees, from every place gets ZERO_RESULTS. */
	private static final double MAX_DISTANCE = 0.05;
	private final List<String[]> mPlaces = new ArrayList<String[]>();
	private final HttpServer mServer;

	private GeocodingServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/geocoding/places.txt"), StandardCharsets.UTF_8)) {
			if (!line.isBlank()) {
				mPlaces.add(line.split("\\|"));
			}
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::answer);
		mServer.start();
	}

	/** Starts the service on 127.0.0.1, on a free port. Runs from the project's folder. */
	public static GeocodingServer start() throws IOException {
		return new GeocodingServer();
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/geocode/xml";
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		// Only the address and latlng parameters are read. A request with neither gets
		// ZERO_RESULTS here, where Google's geocoding service answers INVALID_REQUEST.
		String[] place = query.containsKey("address") ? byAddress(query.get("address"))
				: query.containsKey("latlng") ? nearest(query.get("latlng")) : null;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n");
		if (place == null) {
			xml.append(" <status>ZERO_RESULTS</status>\n");
		} else {
			// At most one result is sent, with only formatted_address and location. Google's
			// answer can list several results, each also with its types and address components.
			xml.append(" <status>OK</status>\n <result>\n  <formatted_address>")
					.append(place[0].replace("&", "&amp;").replace("<", "&lt;"))
					.append("</formatted_address>\n  <geometry>\n   <location>\n    <lat>").append(place[1])
					.append("</lat>\n    <lng>").append(place[2]).append("</lng>\n   </location>\n  </geometry>\n </result>\n");
		}
		byte[] body = xml.append("</GeocodeResponse>\n").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The first place whose address holds the text, case aside. */
	private String[] byAddress(String text) {
		// A place matches when its address contains the text, ignoring case, and the first match
		// in the file wins. Google's service does a real geocoding lookup instead.
		for (String[] place : mPlaces) {
			if (place[0].toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
				return place;
			}
		}
		return null;
	}

	/** The place nearest to "lat,lng", within MAX_DISTANCE. */
	private String[] nearest(String latlng) {
		String[] parts = latlng.split(",");
		double lat = Double.parseDouble(parts[0]);
		double lng = Double.parseDouble(parts[1]);
		String[] nearest = null;
		double nearestDistance = MAX_DISTANCE;
		for (String[] place : mPlaces) {
			double distance = Math.hypot(Double.parseDouble(place[1]) - lat, Double.parseDouble(place[2]) - lng);
			if (distance <= nearestDistance) {
				nearest = place;
				nearestDistance = distance;
			}
		}
		return nearest;
	}
}
