/*
 * Tests the map screen through the example activity. Each test builds a fresh activity and lays it
 * out at 700 x 800. After each test, the static fading and balloon settings are reset and the
 * activity is destroyed if the test has not done so. Pins are observed by drawing onto PinCanvas,
 * which records every bitmap instead of painting it. Taps are a DOWN and an UP 3 pixels above a
 * point. A local geocoding server answers the lookups that item clicks start.
 */
package es.teldanor.android.mapslibrary;

import static es.teldanor.android.mapslibrary.example.ExampleMapActivity.MONUMENT_PIN;
import static es.teldanor.android.mapslibrary.example.ExampleMapActivity.SQUARE_PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import es.teldanor.android.mapslibrary.example.ExampleMapActivity;
import es.teldanor.android.mapslibrary.example.ExampleMapActivity.Place;
import es.teldanor.android.mapslibrary.overlays.T21FilterManager;
import es.teldanor.android.mapslibrary.overlays.T21ItemizedOverlay;
import es.teldanor.android.mapslibrary.overlays.T21ItemizedOverlay.ITEMS_FADING_LEVEL;
import es.teldanor.android.mapslibrary.overlays.T21ItemsManager;
import es.teldanor.android.mapslibrary.utils.T21Geocoder;
import geocoding.GeocodingServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 to 6 through the example app, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	private static GeocodingServer geocoding;
	private ActivityController<ExampleMapActivity> app;
	private ExampleMapActivity activity;

	/** Records each pin drawn: bottom centre x, y, scale and alpha. */
	static class PinCanvas extends Canvas {
		final List<float[]> pins = new ArrayList<float[]>();

		@Override
		public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
			// The bottom centre comes from the matrix: x is the translation plus half the scaled
			// width, and y is the translation plus the full scaled height. For a 40-pixel-wide
			// bitmap at scale 0.5 translated to x 100, the centre is 110.
			float[] m = new float[9];
			matrix.getValues(m);
			pins.add(new float[] { m[Matrix.MTRANS_X] + bitmap.getWidth() * m[Matrix.MSCALE_X] / 2,
					m[Matrix.MTRANS_Y] + bitmap.getHeight() * m[Matrix.MSCALE_Y], m[Matrix.MSCALE_X], paint.getAlpha() });
		}

		/** The marker drawable's standard way, which doesn't fade. */
		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// This path reads no matrix and no paint alpha, so it records scale 1 and alpha 255.
			pins.add(new float[] { left + bitmap.getWidth() / 2f, top + bitmap.getHeight(), 1, 255 });
		}
	}

	@BeforeClass
	public static void startGeocoding() throws Exception {
		// Item clicks look their address up.
		geocoding = GeocodingServer.start();
		System.setProperty(T21Geocoder.URL_PROPERTY, geocoding.url());
	}

	@AfterClass
	public static void stopGeocoding() {
		geocoding.stop();
	}

	@Before
	public void open() {
		app = Robolectric.buildActivity(ExampleMapActivity.class).setup();
		activity = app.get();
		// 700 x 800 pixels give margins of 100 for the fading.
		activity.mapView.layout(0, 0, 700, 800);
	}

	@After
	public void close() {
		// Both settings are static and would carry into the next test if not reset.
		T21ItemizedOverlay.setFadingLevel(ITEMS_FADING_LEVEL.FADE_ALPHA_SIZE);
		T21ItemizedOverlay.setItemsHaveBalloons(true);
		// Skipped when the test has already destroyed the activity itself.
		if (!activity.isDestroyed()) {
			app.pause().stop().destroy();
		}
	}

	private T21ItemizedOverlay layer(int markerId) {
		// A layer is looked up by marker id in the items manager's controller map.
		return (T21ItemizedOverlay) activity.getItemsManager().getOverlaysController().get(markerId);
	}

	private Place monument(int index) {
		return (Place) activity.monuments.get(index);
	}

	private Place placeAt(int x, int y) {
		// Projects a pixel back to a point, so an item can be placed at a known spot. It uses
		// SQUARE_PIN, so the item joins the square's layer after Placa de Catalunya.
		GeoPoint point = activity.mapView.getProjection().fromPixels(x, y);
		return new Place("at " + x + "," + y, point.getLatitudeE6(), point.getLongitudeE6(), SQUARE_PIN);
	}

	/**
	 * Each call draws onto a new canvas, so the list holds only this draw's pins: the square layer
	 * first, then the monuments, each in insertion order.
	 */
	private List<float[]> draw() {
		PinCanvas canvas = new PinCanvas();
		activity.mapView.draw(canvas);
		return canvas.pins;
	}

	private void tap(GeoPoint point) {
		Point pixel = activity.mapView.getProjection().toPixels(point, null);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// 3 pixels above the point falls on the pin, which stands on its point.
			activity.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pixel.x, pixel.y - 3, 0));
		}
	}

	private TextView balloon() {
		// The open balloon is the map view's only child; getChildAt(0) gives null when no balloon
		// is open.
		return (TextView) activity.mapView.getChildAt(0);
	}

	@Test
	public void mapScreenJoinsItsViewAndDestroyClearsTheLayersAndReleasesIt() throws Exception {
		// The base activity's layer list is the view's own overlay list, not a copy of it.
		assertSame(activity.mapView.getOverlays(), activity.getMapOverlays());
		MapView other = new MapView(activity, ExampleMapActivity.API_KEY);
		// Only the view the activity reports changes; its layers are not moved to the new view.
		activity.setMapViewWithoutOverlays(other);
		assertSame(other.getOverlays(), activity.getMapOverlays());
		// The layers keep the first view: balloons still open there.
		tap(monument(0).getPoint());
		// The balloon opened as a child of the first view, which shows the layers still point at
		// that view.
		assertEquals(1, activity.mapView.getChildCount());

		// The first view is joined again, so destroy clears its overlays and the assert checks
		// that.
		activity.setMapView(activity.mapView);
		app.pause().stop().destroy();
		assertTrue(activity.mapView.getOverlays().isEmpty());
		// The managers outlive the screen and hold it no more.
		assertNull(T21ItemsManager.getMapItemClickListener());
		// The field is private and static, so it is read by reflection with get(null).
		Field held = T21FilterManager.class.getDeclaredField("mActivity");
		held.setAccessible(true);
		assertNull(held.get(null));
	}

	@Test
	public void aSecondMapScreenGetsItsOwnLayers() {
		ActivityController<ExampleMapActivity> second = Robolectric.buildActivity(ExampleMapActivity.class).setup();
		// Each screen has its own two layers, and the first screen's count is unchanged.
		assertEquals(2, second.get().mapView.getOverlays().size());
		assertEquals(2, activity.mapView.getOverlays().size());
		second.pause().stop().destroy();
	}

	@Test
	public void itemsGoOnOneLayerPerMarkerAndTheirPinsAreDrawn() {
		assertEquals(1, layer(SQUARE_PIN).size());
		assertEquals(3, layer(MONUMENT_PIN).size());
		// A second square item joins the existing layer, so there are still two layers.
		activity.getItemsManager().addItem(placeAt(300, 300));
		assertEquals(2, layer(SQUARE_PIN).size());
		assertEquals(2, activity.getMapOverlays().size());

		List<float[]> pins = draw();
		// Two squares and three monuments, with the square layer first, so index 2 is the
		// Catedral.
		assertEquals(5, pins.size());
		Point catedral = activity.mapView.getProjection().toPixels(monument(0).getPoint(), null);
		assertEquals(catedral.x, pins.get(2)[0], 1);
		// A tolerance of 1 pixel, because the recorded centre is a float computed from the
		// bitmap's width.
		assertEquals(catedral.y, pins.get(2)[1], 1);
	}

	@Test
	public void itemsAndLayersAreRemoved() {
		T21ItemsManager items = activity.getItemsManager();
		items.removeItem(monument(0));
		assertEquals(2, layer(MONUMENT_PIN).size());
		// subList(1, 2) holds only the Sagrada Familia, leaving La Pedrera in the layer.
		items.removeAllItems(new ArrayList<>(activity.monuments.subList(1, 2)), MONUMENT_PIN);
		assertEquals(1, layer(MONUMENT_PIN).size());
		// The square layer is emptied but kept, so its size reads 0.
		items.removeAllItems(SQUARE_PIN);
		assertEquals(0, layer(SQUARE_PIN).size());
		// Only La Pedrera is left to draw.
		assertEquals(1, draw().size());

		// clear removes the layers themselves, from both the map and the controller.
		items.clear();
		assertTrue(activity.getMapOverlays().isEmpty());
		assertTrue(items.getOverlaysController().isEmpty());
	}

	@Test
	public void layersAreHiddenAndShownAgain() {
		T21FilterManager filters = activity.getFilterManager();
		filters.setItemsVisibility(false, MONUMENT_PIN);
		// With the monuments hidden, only the square's pin is drawn.
		assertEquals(1, draw().size());
		filters.setItemsVisibility(false, SQUARE_PIN);
		assertEquals(0, draw().size());
		filters.showAllItems();
		// All four pins are back: one square and three monuments.
		assertEquals(4, draw().size());
	}

	@Test
	public void aTapOnAPinOpensItsBalloonAndClicksReachTheActivity() {
		tap(monument(0).getPoint());
		assertSame(monument(0), activity.clickedPlace);
		assertEquals("Catedral", balloon().getText().toString());
		// The balloon is anchored at the item's own GeoPoint instance.
		assertSame(monument(0).getPoint(), ((MapView.LayoutParams) balloon().getLayoutParams()).point);

		balloon().performClick();
		assertSame(monument(0), activity.balloonClickedPlace);
		// Closing the balloon removes its view from the map.
		activity.balloons.closeBalloon();
		assertEquals(0, activity.mapView.getChildCount());
	}

	@Test
	public void oneBalloonIsOpenAtATimeAndHidingItsLayerClosesIt() {
		tap(monument(0).getPoint());
		// Placed at 500,500, away from the Catedral and its balloon, on the square layer.
		Place square = placeAt(500, 500);
		activity.getItemsManager().addItem(square);
		tap(square.getPoint());
		// Opening the second balloon replaced the first one.
		assertEquals(1, activity.mapView.getChildCount());
		assertEquals(square.name, balloon().getText().toString());

		activity.getFilterManager().setItemsVisibility(false, MONUMENT_PIN);
		// Hiding a layer that has no open balloon leaves the balloon open; hiding the square
		// layer, which has one, closes it.
		assertEquals(1, activity.mapView.getChildCount());
		activity.getFilterManager().setItemsVisibility(false, SQUARE_PIN);
		assertEquals(0, activity.mapView.getChildCount());
	}

	@Test
	public void tapsDoNothingOnAHiddenLayerAndOpenNoBalloonWhenBalloonsAreOff() {
		activity.getFilterManager().setItemsVisibility(false, MONUMENT_PIN);
		tap(monument(0).getPoint());
		// A hidden layer takes no taps, so no click reaches the activity.
		assertNull(activity.clickedPlace);

		activity.getFilterManager().showAllItems();
		// With balloons switched off, the click still reaches the activity but no balloon view is
		// added.
		T21ItemizedOverlay.setItemsHaveBalloons(false);
		tap(monument(0).getPoint());
		assertSame(monument(0), activity.clickedPlace);
		assertEquals(0, activity.mapView.getChildCount());
	}

	private void assertEdgePin(ITEMS_FADING_LEVEL level, float scale, int alpha) {
		activity.getItemsManager().setFadingEffectLevel(level);
		// Index 1 is the pin added at 50,400, which comes after Placa de Catalunya in the square
		// layer.
		float[] pin = draw().get(1);
		assertEquals(level.name(), scale, pin[2], 0.01f);
		assertEquals(level.name(), alpha, pin[3], 0);
	}

	@Test
	public void pinsNearTheEdgesFadeAsTheLevelSays() {
		// 50 pixels into the left margin of 100: scale 0.5, alpha 50 * 255 / 100.
		activity.getItemsManager().addItem(placeAt(50, 400));
		// 50 * 255 / 100 = 127.5, which truncates to 127.
		assertEdgePin(ITEMS_FADING_LEVEL.FADE_ALPHA_SIZE, 0.5f, 127);
		assertEdgePin(ITEMS_FADING_LEVEL.FADE_ONLY_ALPHA, 1, 127);
		assertEdgePin(ITEMS_FADING_LEVEL.FADE_ONLY_SIZE, 0.5f, 255);
		assertEdgePin(ITEMS_FADING_LEVEL.NO_FADE_EFFECT, 1, 255);
		// A 1920 pixel wide map has margins of 274, wider than 255: the pin still shows.
		activity.mapView.layout(0, 0, 1920, 800);
		// The square layer is emptied so that the new pin is drawn at index 0.
		activity.getItemsManager().removeAllItems(SQUARE_PIN);
		// Added after the new layout, so it is placed by the wider map's projection.
		activity.getItemsManager().addItem(placeAt(50, 400));
		activity.getItemsManager().setFadingEffectLevel(ITEMS_FADING_LEVEL.FADE_ONLY_ALPHA);
		// 50 * 255 / 274 = 46.5, which truncates to 46.
		assertEquals(46, draw().get(0)[3], 0);
	}

	@Test
	public void fadingFollowsTheNearestBorderIsClampedAndSkipsPinsBeyondTheView() {
		T21ItemsManager items = activity.getItemsManager();
		// Four more square pins. The one at -10 lies beyond the view and is not drawn, so 4 + 3 =
		// 7 pins.
		items.addItem(placeAt(650, 740));
		items.addItem(placeAt(20, 400));
		items.addItem(placeAt(-3, 400));
		items.addItem(placeAt(-10, 400));
		List<float[]> pins = draw();
		assertEquals(7, pins.size());
		// Right border 50 away, bottom one 60 away: the right one decides.
		assertEquals(0.5f, pins.get(1)[2], 0.01f);
		assertEquals(127, pins.get(1)[3], 0);
		// Scale 0.2 is clamped to 0.4; alpha -7, 3 pixels off the view, to 0.
		assertEquals(0.4f, pins.get(2)[2], 0.01f);
		// At 20 pixels in, 20 * 255 / 100 = 51, which needs no clamping.
		assertEquals(51, pins.get(2)[3], 0);
		assertEquals(0.4f, pins.get(3)[2], 0.01f);
		assertEquals(0, pins.get(3)[3], 0);
	}
}
