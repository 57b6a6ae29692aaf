package stubs;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the geocoding service, which these machines do not have: a Robolectric shadow of
 * android.location.Geocoder, named under shadows= in src/test/resources/robolectric.properties so
 * that every run has it. It answers from the small table of places below.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {
	/** How far from a place's centre a position is still named after it, in km. */
	static final double REACH_KM = 10;

	/** locality (none on the Brocken, away from any town), postal code, country code, country name, latitude, longitude */
	static final String[][] PLACES = {
			{ "Berlin", "10117", "DE", "Deutschland", "52.5200", "13.4050" },
			{ "Leipzig", "04109", "DE", "Deutschland", "51.3397", "12.3731" },
			{ "Baden-Baden", "76530", "DE", "Deutschland", "48.7606", "8.2398" },
			{ null, "38879", "DE", "Deutschland", "51.7991", "10.6156" },
			{ "Strasbourg", "67000", "FR", "Frankreich", "48.5734", "7.7521" } };

	/** The nearest place within REACH_KM, or an empty list. */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		String[] nearest = null;
		double nearestKm = REACH_KM;
		for (String[] place : PLACES) {
			double km = km(latitude, longitude, Double.parseDouble(place[4]), Double.parseDouble(place[5]));
			if (km <= nearestKm) {
				nearest = place;
				nearestKm = km;
			}
		}
		return answer(nearest, maxResults);
	}

	/** The place of that name, or an empty list. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		for (String[] place : PLACES) {
			if (locationName.trim().equalsIgnoreCase(place[0])) {
				return answer(place, maxResults);
			}
		}
		return answer(null, maxResults);
	}

	private static List<Address> answer(String[] place, int maxResults) {
		List<Address> addresses = new ArrayList<>();
		if (place != null && maxResults > 0) {
			Address address = new Address(Locale.GERMANY);
			address.setLocality(place[0]);
			address.setPostalCode(place[1]);
			address.setCountryCode(place[2]);
			address.setCountryName(place[3]);
			address.setLatitude(Double.parseDouble(place[4]));
			address.setLongitude(Double.parseDouble(place[5]));
			addresses.add(address);
		}
		return addresses;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}
