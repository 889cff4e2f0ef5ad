/*
 * Builds the example map screen on T21MapActivity. onCreate makes the MapView, joins it to the
 * base activity and sets the balloon adapter. It then adds one square and three monuments, which
 * fall into two layers by marker id, and asks the location provider for updates with itself as the
 * listener. Each fix calls onLocationUpdate, which redraws the user's location. A tap on a pin
 * reaches onItemClick, which starts an address lookup that fills address; a click on the open
 * balloon reaches onBalloonClick. The public fields let tests and the launcher read what happened.
 */
package es.teldanor.android.mapslibrary.example;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import es.teldanor.android.mapslibrary.activity.T21MapActivity;
import es.teldanor.android.mapslibrary.location.T21LocationProvider;
import es.teldanor.android.mapslibrary.overlays.T21AOverlayItem;
import es.teldanor.android.mapslibrary.overlays.T21BalloonBaseAdapter;
import es.teldanor.android.mapslibrary.utils.T21AddressRetrieverTask;
import es.teldanor.android.mapslibrary.utils.T21MapsUtils;

import java.util.ArrayList;

/**
 * The example app: a map of Barcelona with a square and three monuments on two markers, the user's
 * location, and the address of the place clicked.
 */
public class ExampleMapActivity extends T21MapActivity<ExampleMapActivity.Place> implements
		T21LocationProvider.OnLocationUpdateListener {
	/**
	 * Passed both to the MapView and to every address lookup.
	 */
	public static final String API_KEY = "example-api-key";
	/**
	 * The marker drawable ids double as layer keys: items with the same marker id share one layer.
	 */
	public static final int SQUARE_PIN = android.R.drawable.presence_online;
	public static final int MONUMENT_PIN = android.R.drawable.star_big_on;
	/**
	 * Holds the monuments in the order they were added, so index 0 is the Catedral, which tests
	 * and the launcher rely on.
	 */
	public final ArrayList<T21AOverlayItem> monuments = new ArrayList<T21AOverlayItem>();
	public MapView mapView;
	public T21BalloonBaseAdapter<Place> balloons;
	/**
	 * These fields stay null until their callback runs; the launcher's wait loop polls address for
	 * exactly that.
	 */
	public Place clickedPlace;
	public Place balloonClickedPlace;
	public String address;

	/** A named place on the map. */
	public static class Place implements T21AOverlayItem {
		public final String name;
		private final GeoPoint mPoint;
		private final int mMarkerId;

		/**
		 * Coordinates are in microdegrees; for example, 41387000 is 41.387 degrees.
		 */
		public Place(String name, int latitudeE6, int longitudeE6, int markerId) {
			this.name = name;
			mPoint = new GeoPoint(latitudeE6, longitudeE6);
			mMarkerId = markerId;
		}

		public GeoPoint getPoint() {
			return mPoint;
		}

		public int getMarkerId() {
			return mMarkerId;
		}
	}

	/** Shows the place's name in the framework's one-line list item. */
	static class NameBalloon extends T21BalloonBaseAdapter<Place> {
		NameBalloon(Context context) {
			// The root of simple_list_item_1 is a TextView, which getBalloonView casts the view
			// to.
			super(context, android.R.layout.simple_list_item_1);
		}

		/**
		 * Writes the item's name into the inflated view and returns that same view.
		 */
		@Override
		protected View getBalloonView(View view, Place item) {
			((TextView) view).setText(item.name);
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mapView = new MapView(this, API_KEY);
		mapView.getController().setCenter(T21MapsUtils.getDefaultGeoPoint());
		setContentView(mapView);
		// The base activity takes this view's overlay list as its list of layers, as
		// MapActivityTest checks.
		setMapView(mapView);

		// The adapter reaches only the layers created after it is set.
		balloons = new NameBalloon(this);
		getItemsManager().setBallonViewAdapter(balloons);
		// The square has its own marker, so it gets a layer to itself.
		getItemsManager().addItem(new Place("Placa de Catalunya", 41387000, 2170100, SQUARE_PIN));
		monuments.add(new Place("Catedral", 41383900, 2176200, MONUMENT_PIN));
		monuments.add(new Place("Sagrada Familia", 41403600, 2174400, MONUMENT_PIN));
		monuments.add(new Place("La Pedrera", 41395300, 2161900, MONUMENT_PIN));
		// All three monuments go into the MONUMENT_PIN layer in one call, which makes two layers
		// in all.
		getItemsManager().addAllItems(monuments, MONUMENT_PIN);

		// This asks for the location service to start. The launcher and the tests then start it,
		// since Robolectric only records the request.
		T21LocationProvider.getInstance().requestLocationUpdates(this, this, android.R.drawable.ic_menu_mylocation);
	}

	public void onLocationUpdate() {
		// Redraws the location pin from the provider's last fix.
		updateMyLocation();
	}

	@Override
	public void onItemClick(Place item) {
		clickedPlace = item;
		System.out.println("item clicked: " + item.name);
		// Each click gets a new task. Its result comes back on the main thread through the
		// listener below.
		T21AddressRetrieverTask task = new T21AddressRetrieverTask(item.getPoint(), API_KEY);
		task.setOnAddressSearchListener(new T21AddressRetrieverTask.OnAddressSearchListener() {
			public void onAddressRetrieved(String found) {
				address = found;
				System.out.println("address found: " + found);
			}
		});
		task.execute();
	}

	@Override
	public void onBalloonClick(Place item) {
		balloonClickedPlace = item;
		System.out.println("balloon clicked: " + item.name);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The provider is a process-wide singleton that outlives this screen, so updates are
		// stopped when the screen is destroyed.
		T21LocationProvider.getInstance().stopLocationUpdates();
	}
}
