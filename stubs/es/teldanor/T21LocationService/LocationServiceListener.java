// Stand-in for es.teldanor.T21LocationService, a library that no registry serves here.
package es.teldanor.T21LocationService;

import android.location.Location;

/** Gets the fixes of T21LocationService. */
public interface LocationServiceListener {
	void updateLocation(Location location);

	void updateLocation(Location location, String message);

	/**
	 * @param textReason why the fix seems good or not
	 * @param seemsGoodLocation whether the fix is as accurate as the service's level asks
	 */
	void updateLocation(Location location, String textReason, Boolean seemsGoodLocation);
}
