package de.drarorio.a33_tanken;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the last known position of one location provider.
 */
public class AppLocationService {
	protected LocationManager locationManager;

	public AppLocationService(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The provider's last known fix, or null when the provider is off or has none.
	 */
	public Location getLocation(String provider) {
		if (!locationManager.isProviderEnabled(provider)) {
			return null;
		}
		return locationManager.getLastKnownLocation(provider);
	}
}
