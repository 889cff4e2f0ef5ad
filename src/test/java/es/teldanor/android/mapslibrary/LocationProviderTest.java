/*
 * Tests the location provider singleton in two ways. The first goes through the example activity:
 * the test plays the system by starting the requested location service and simulating GPS fixes.
 * It then checks the last fix, the extra map overlay, where the pin is placed, and that destroying
 * the activity stops the service. The second feeds fixes straight to updateLocation and checks
 * which ones are kept and how often the listener fires. The provider is shared across the whole
 * process, so earlier fixes can outlast a test.
 */
package es.teldanor.android.mapslibrary;

import static es.teldanor.android.mapslibrary.example.ExampleLauncher.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import es.teldanor.T21LocationService.T21LocationService;
import es.teldanor.android.mapslibrary.example.ExampleMapActivity;
import es.teldanor.android.mapslibrary.location.T21LocationProvider;
import es.teldanor.android.mapslibrary.utils.T21MapsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 7, the user location, and the provider's rule. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
	/**
	 * This is the same instance the activity uses.
	 */
	private final T21LocationProvider provider = T21LocationProvider.getInstance();
	private int updates;

	// The provider keeps the most accurate fix for the whole process, so the fixes here have
	// accuracy 0, as good as any.
	@Test
	public void theServiceFixesAreDrawnOnTheMapUntilUpdatesStop() {
		ActivityController<ExampleMapActivity> app = Robolectric.buildActivity(ExampleMapActivity.class).setup();
		ExampleMapActivity activity = app.get();
		// Robolectric only records the start: the test plays the system's part.
		Intent intent = shadowOf(activity).getNextStartedService();
		Robolectric.buildService(T21LocationService.class, intent).create().startCommand(0, 1);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(fix(41.3880, 2.1690, 0));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(locationManager).simulateLocation(fix(41.3875, 2.1695, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(41.3875, provider.getLastLocation().getLatitude(), 0);
		// The two item layers plus the user location overlay.
		assertEquals(3, activity.getMapOverlays().size());
		// A plain Canvas is enough here, because only the pin's bounds are read afterwards.
		activity.mapView.draw(new Canvas());
		Rect pin = provider.getLocationDrawable().getBounds();
		Point fix = activity.mapView.getProjection().toPixels(
				T21MapsUtils.getGeoPointFromLocation(provider.getLastLocation()), null);
		// The pin's bottom centre sits exactly on the last fix's pixel.
		assertEquals(fix.x, pin.centerX());
		assertEquals(fix.y, pin.bottom);

		app.pause().stop().destroy();
		// Destroying the activity stopped the very service it had started.
		assertEquals(intent.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
	}

	@Test
	public void onlyGoodFixesAtLeastAsAccurateAsTheLastAreKeptWhileAListenerIsSet() {
		// Counts the callbacks; only fixes that are kept should trigger one.
		provider.setUpdatesListener(() -> updates++);
		Location best = fix(1, 1, 0);
		provider.updateLocation(best, "good", true);
		// Accuracy 5 is worse than the kept 0, so this fix is dropped without a callback.
		provider.updateLocation(fix(2, 2, 5), "less accurate", true);
		assertSame(best, provider.getLastLocation());
		Location equal = fix(3, 3, 0);
		// An equal accuracy replaces the kept fix, because the rule is "at least as accurate".
		provider.updateLocation(equal, "as accurate", true);
		assertSame(equal, provider.getLastLocation());
		// A fix flagged as not good is dropped even at accuracy 0.
		provider.updateLocation(fix(4, 4, 0), "not good", false);
		provider.setUpdatesListener(null);
		// With no listener set, the fix is ignored entirely rather than kept silently.
		provider.updateLocation(fix(5, 5, 0), "no listener", true);
		assertSame(equal, provider.getLastLocation());
		// Two kept fixes, best and then equal, give two callbacks.
		assertEquals(2, updates);
	}
}
