package es.teldanor.android.mapslibrary.overlays;

import es.teldanor.android.mapslibrary.activity.T21MapActivity;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Clase gestora para la inclusion de items y la administracion de los
 * controladores del mapa.
 * 
 * @param <T>
 *            Tipo del adaptador del balloon que inflara el layout.
 */
public final class T21ItemsManager<T extends T21BalloonBaseAdapter> {

	private Hashtable<Integer, T21ItemizedOverlay> mOverlaysController = new Hashtable<Integer, T21ItemizedOverlay>();
	/**
	 * The single shared instance is created when the class loads. Every getInstance call returns
	 * this same object.
	 */
	private static T21ItemsManager mInstance = new T21ItemsManager();

	private static T21MapActivity mActivity;
	private static T21ItemizedOverlay.OnBalloonClickListener mBalloonClick;
	private static T21ItemizedOverlay.OnMapItemClickListener mMapItemClick;
	private T21BalloonBaseAdapter mBalloonAdapter;

	private T21ItemsManager() {
	}

	/**
	 * Funcion encargada de retornar una instancia de este Manager.
	 * 
	 * @param activity
	 *            Actividad activa.
	 * @param balloonListener
	 *            Listener del balloon.
	 * @param mapItemListener
	 *            Listener del map item.
	 * @return Manager a usar para la inserccion de las capas.
	 */
	@SuppressWarnings("rawtypes")
	public static T21ItemsManager getInstance(T21MapActivity activity, T21ItemizedOverlay.OnBalloonClickListener balloonListener, T21ItemizedOverlay.OnMapItemClickListener mapItemListener) {
		// Every call overwrites the static activity and both listeners. Layers created afterwards
		// use the latest values, while layers that already exist keep the listeners they were
		// built with. A new activity starts with no layers, as the ones in the table are on the
		// previous activity's map.
		if (activity != mActivity) {
			mInstance.mOverlaysController.clear();
		}
		mActivity = activity;
		mBalloonClick = balloonListener;
		mMapItemClick = mapItemListener;
		return mInstance;
	}

	/**
	 * Clears the layers and drops the static activity and listeners when they were set with the
	 * given activity, so a destroyed activity is not kept alive. A newer activity keeps its own.
	 */
	public static void release(T21MapActivity activity) {
		if (mActivity == activity) {
			mInstance.clear();
			mActivity = null;
			mBalloonClick = null;
			mMapItemClick = null;
		}
	}

	/**
	 * Funcion encargada de agregar un item a la capa del marker correspondiente.
	 * 
	 * @param item
	 *            Item que se agregara a la capa.
	 */
	public void addItem(T21AOverlayItem item) {
		// A layer is created and added to the map if this marker has none yet.
		T21ItemizedOverlay overlay = this.searchForOverlay(item.getMarkerId());
		overlay.add(item);
	}

	/**
	 * Funcion encargada de agregar un listado de tipo {@link T21AOverlayItem}
	 * en un marker dado.
	 * 
	 * @param overlaysList
	 *            Listado de los items extendidos de {@link T21AOverlayItem}.
	 * @param markerId
	 *            Id del marker que tendran los items..
	 */
	public void addAllItems(ArrayList<T21AOverlayItem> overlaysList, int markerId) {
		T21ItemizedOverlay overlay = this.searchForOverlay(markerId);
		overlay.addAll(overlaysList);
	}

	/**
	 * Elimina el item de la capa correspondiente a su marker.
	 * 
	 * @param item
	 *            Item a eliminar de la lista de la capa.
	 */
	public void removeItem(T21AOverlayItem item) {
		// Removing from a marker with no layer still creates and registers an empty layer for it.
		T21ItemizedOverlay overlay = this.searchForOverlay(item.getMarkerId());
		overlay.remove(item);
	}

	/**
	 * Funcion encargada de eliminar todas las capas existentes. Elimina la lista de items correspondientes a la capa.
	 */
	public void clear() {
		// The layers leave the map's overlay list before the table forgets them. Doing it the
		// other way round would leave them drawn with no reference left to remove them.
		mActivity.getMapOverlays().removeAll(mOverlaysController.values());
		mOverlaysController.clear();
	}

	/**
	 * Funcion encargada de eliminar un listado de items en una capa indicada.
	 * 
	 * @param overlaysList
	 *            Items a eliminar en la capa.
	 * @param markerId
	 *            Capa sobre la que se aplicara el cambio.
	 */
	public void removeAllItems(ArrayList<T21AOverlayItem> overlaysList, int markerId) {
		T21ItemizedOverlay overlay = this.searchForOverlay(markerId);
		overlay.removeAll(overlaysList);
	}

	/**
	 * Elimina todos los ItemsOverlay del Id referenciado.
	 * 
	 * @param markerId
	 *            Capa sobre la que se aplicara el cambio.
	 */
	public void removeAllItems(int markerId) {
		T21ItemizedOverlay overlay = this.searchForOverlay(markerId);
		overlay.clear();
	}

	/**
	 * Busca la capa existente en el mapa de capas del {@link Hashtable}.
	 * 
	 * @param markerId
	 *            Id del marker a buscar.
	 * @return La capa encontrada o la nueva capa inicializada en caso de no
	 *         existir la key.
	 */
	@SuppressWarnings("unchecked")
	private T21ItemizedOverlay searchForOverlay(Integer markerId) {

		T21ItemizedOverlay overlay = null;

		if(mOverlaysController.containsKey(markerId)) {
			overlay = mOverlaysController.get(markerId);
		} else {
			// markerId is both the table key and a drawable resource id, so it must name an
			// existing drawable.
			overlay = new T21ItemizedOverlay(mActivity.getResources().getDrawable(markerId), mBalloonClick, mMapItemClick);

			// The adapter is read only here, when the layer is created. Changing it later does not
			// reach existing layers.
			overlay.setBalloonAdapter(mBalloonAdapter);
			mOverlaysController.put(markerId, overlay);
			mActivity.getMapOverlays().add(overlay);
		}

		return overlay;
	}

	/**
	 * Modifica el estado de visualizacion de los items del mapa.
	 * 
	 * @param fadingLevel
	 *            Nivel de difuminado a aplicar a las capas.
	 */
	public void setFadingEffectLevel(T21ItemizedOverlay.ITEMS_FADING_LEVEL fadingLevel) {
		// The fading level is static on T21ItemizedOverlay, so it applies to every layer at once.
		T21ItemizedOverlay.setFadingLevel(fadingLevel);
	}

	/**
	 * Asigna el adaptador que inflara el layout del balloon de las capas
	 * creadas a partir de ahora.
	 * 
	 * @param renderedBaloon
	 *            Adapter que inflara el layout del balloon.
	 */
	@SuppressWarnings("unchecked")
	public void setBallonViewAdapter(T renderedBaloon) {
		mBalloonAdapter = renderedBaloon;
	}

	/**
	 * This returns the live table. Changes made to it are not mirrored in the map's overlay list.
	 */
	public Hashtable<Integer, T21ItemizedOverlay> getOverlaysController() {
		return mOverlaysController;
	}

	public static T21ItemizedOverlay.OnBalloonClickListener getBalloonClickListener() {
		return mBalloonClick;
	}

	public static void setBalloonClickListener(T21ItemizedOverlay.OnBalloonClickListener balloonClick) {
		T21ItemsManager.mBalloonClick = balloonClick;
	}

	public static T21ItemizedOverlay.OnMapItemClickListener getMapItemClickListener() {
		return mMapItemClick;
	}

	public static void setMapItemClickListener(T21ItemizedOverlay.OnMapItemClickListener mapItemClick) {
		T21ItemsManager.mMapItemClick = mapItemClick;
	}

}
