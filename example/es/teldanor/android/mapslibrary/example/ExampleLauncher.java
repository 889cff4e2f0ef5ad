/*
 * Runs the example map activity under Robolectric and prints what the library did at each step. It
 * starts a local geocoding server whose URL goes into the property T21Geocoder reads. It then acts
 * as the system: it starts the location service the activity asked for, sends two GPS fixes and
 * idles the main looper so they are delivered. Next it draws the map, prints each layer's item
 * count and where the location pin landed, and taps the first monument to open its balloon and
 * click it. Finally it waits up to ten seconds for the address lookup, then tears down the
 * activity, the service and the server.
 */
package es.teldanor.android.mapslibrary.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import es.teldanor.T21LocationService.T21LocationService;
import es.teldanor.android.mapslibrary.location.T21LocationProvider;
import es.teldanor.android.mapslibrary.overlays.T21ItemizedOverlay;
import es.teldanor.android.mapslibrary.utils.T21Geocoder;
import geocoding.GeocodingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

/**
 * Starts the example app in Robolectric, playing only the host's part, and prints what the library
 * did. Run with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		GeocodingServer geocoding = GeocodingServer.start();
		// T21Geocoder reads this property on every request, so it only has to be set before the
		// first lookup runs.
		System.setProperty(T21Geocoder.URL_PROPERTY, geocoding.url());
		ActivityController<ExampleMapActivity> app = Robolectric.buildActivity(ExampleMapActivity.class).setup();
		ExampleMapActivity activity = app.get();

		// The system starts the location service that the provider asked for, and the GPS gives two fixes.
		ServiceController<T21LocationService> service = Robolectric.buildService(T21LocationService.class,
				shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation queues the callback, and idling the main looper on the next line
		// delivers it before the second fix arrives.
		shadowOf(locationManager).simulateLocation(fix(41.3880, 2.1690, 40));
		shadowOf(Looper.getMainLooper()).idle();
		// Accuracy 15 is better than 40, so the provider keeps this fix, and the printout shows
		// 41.3875, 2.1695.
		shadowOf(locationManager).simulateLocation(fix(41.3875, 2.1695, 15));
		shadowOf(Looper.getMainLooper()).idle();

		// Drawing is what sets the location pin's bounds, so the pixel printed below is only
		// meaningful after this draw.
		activity.mapView.draw(new Canvas(Bitmap.createBitmap(activity.mapView.getWidth(), activity.mapView.getHeight(),
				Bitmap.Config.ARGB_8888)));
		// The controller is a map keyed by marker resource id, with one layer per id. Here the
		// keys are SQUARE_PIN and MONUMENT_PIN.
		for (Map.Entry<Integer, T21ItemizedOverlay> layer : ((Map<Integer, T21ItemizedOverlay>) activity
				.getItemsManager().getOverlaysController()).entrySet()) {
			System.out.println("layer " + activity.getResources().getResourceEntryName(layer.getKey()) + ": "
					+ layer.getValue().size() + " items");
		}
		Location last = T21LocationProvider.getInstance().getLastLocation();
		Rect pin = T21LocationProvider.getInstance().getLocationDrawable().getBounds();
		// pin.bottom is the fix's pixel y, because the overlay stands the pin's bottom centre on
		// the fix.
		System.out.println("location drawn: " + last.getLatitude() + ", " + last.getLongitude() + " (accuracy "
				+ last.getAccuracy() + " m) at pixel " + pin.centerX() + ", " + pin.bottom);

		// A tap just above the Catedral's point, on its pin.
		Point point = activity.mapView.getProjection().toPixels(activity.monuments.get(0).getPoint(), null);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A DOWN followed by an UP at the same spot makes a tap. Both events carry time 0.
			activity.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point.x, point.y - 3, 0));
		}
		// The open balloon is the map view's first child.
		TextView balloon = (TextView) activity.mapView.getChildAt(0);
		System.out.println("balloon: " + balloon.getText());
		balloon.performClick();

		// The lookup runs in the background and posts its result to the main looper. The loop
		// keeps idling that looper until address is set, or until 10 s have passed.
		long deadline = SystemClock.uptimeMillis() + 10000;
		while (activity.address == null && SystemClock.uptimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Destroying the activity stops location updates and the service it started. The server
		// goes last, once nothing can call it.
		app.pause().stop().destroy();
		service.destroy();
		geocoding.stop();
	}

	/** A GPS fix, as LocationManager gives it. */
	public static Location fix(double latitude, double longitude, float accuracy) {
		// The fix is stamped with the current time, as a real fix would be. LocationProviderTest
		// also uses this method.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
