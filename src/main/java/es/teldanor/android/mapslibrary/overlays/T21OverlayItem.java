package es.teldanor.android.mapslibrary.overlays;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Clase generica para las overlays del mapa. Guardara el id del marker al cual
 * pertenece.
 * 
 * @deprecated Se utilizara la clase {@link T21AOverlayItem} como la principal
 *             para la inclusion de datos en el mapa.
 */
@Deprecated
public class T21OverlayItem extends OverlayItem {

	private int markerId;

	public T21OverlayItem(GeoPoint location, int id) {

		// Title and snippet are left empty. Only the location and the marker id are kept.
		super(location, "", "");
		this.markerId = id;
	}

	public final int getMarkerId() {
		return this.markerId;
	}
}
