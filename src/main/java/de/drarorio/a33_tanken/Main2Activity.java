/*
 * Looks up fuel stations around a point and lists them with their prices. onCreate takes
 * coordinates, fuel kind, radius and an optional place name from the starting intent. With a place
 * name, a background task geocodes it in getLocationFromAddress, which then starts
 * SearchOperation; without one, SearchOperation starts at once. SearchOperation downloads XML from
 * server, fills valueList with one map per station and list with the prices, and onPostExecute
 * shows these rows and the lowest price and opens Seite2infoActivity for a tapped row. The fields
 * lat, lng, benz and km feed every step and must be set before SearchOperation runs.
 */
package de.drarorio.a33_tanken;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Main2Activity extends ListActivity {

	/**
	 * Keys of each row map in valueList. The first five feed the list columns in onPostExecute;
	 * the coordinates are stored in the map but not displayed.
	 */
	private static final String TAG_NAME = "name";
	private static final String TAG_LAT = "hlat";
	private static final String TAG_LNG = "hlng";
	private static final String TAG_BENZIN = "benzin";
	private static final String TAG_PREIS = "preis";
	private static final String TAG_ORT = "ort";
	private static final String TAG_STRASSE = "strasse";

	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	String lat, lng, lat1, pname, port, pstrasse, benz, km, regioncode,
			pbenzin, ppreis, plat, plng;
	/**
	 * Holds one HashMap per parsed station, in document order, so a list position equals the
	 * station's index in the XML. list holds the same stations' prices as text.
	 */
	ArrayList valueList = new ArrayList();
	HashMap<String, String> map = new HashMap<String, String>();
	ArrayList<String> list = new ArrayList<String>();
	HashMap<String, String> map1 = new HashMap<String, String>();

	double lat2, lng2;
	private Geocoder geocoder;
	String lng1;
	/** Address of the price search without its query, from the setting "server". */
	String server;
	AppLocationService appLocationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		// SearchOperation appends a query beginning with "?" to this value, so a stored address
		// must not already carry a query.
		server = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("server", "https://tanken.t-online.de/api/v1/search.xml");
		String la = getIntent().getStringExtra("positionlat");
		// An extra that is missing, blank, the text "null" or "0" leaves the field as it was,
		// which is null on a new activity.
		if (la != null && !la.trim().equals("") && !la.equals("null") && !la.equals("0")) {
			lat = la;
		}
		String ln = getIntent().getStringExtra("positionlng");
		if (ln != null && !ln.trim().equals("") && !ln.equals("null") && !ln.equals("0")) {
			lng = ln;
		}
		String bs = getIntent().getStringExtra("positionbenzin");
		if (bs != null && !bs.trim().equals("") && !bs.equals("null") && !bs.equals("0")) {
			benz = bs;
		}
		String kilometer = getIntent().getStringExtra("positionkilometer");
		if (kilometer != null && !kilometer.trim().equals("") && !kilometer.equals("null")
				&& !kilometer.equals("0")) {
			km = kilometer;
		}
		String ort = getIntent().getStringExtra("positionort");
		// A place name takes priority, and its geocoded position replaces the passed coordinates
		// before the search.
		if (ort != null && !ort.trim().equals("") && !ort.equals("null")
				&& !ort.equals("0")) {
			// The geocoder blocks, so it runs off the UI thread.
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... name) {
					getLocationFromAddress(name[0]);
					return null;
				}
			}.execute(ort);
		} else {
			new SearchOperation().execute("https://tanken.t-online.de/api/v1/search.xml?lat="
					+ lat
					+ "&lng="
					+ lng
					+ "&fuels="
					+ benz
					+ "&radius=" + km + "&price_age=12");

		}

	}

	/**
	 * Runs on the background thread of the task in onCreate. lat and lng are cleared first. If no
	 * address is found, lat2 and lng2 keep their earlier values (0.0 on the first call), so the
	 * search is sent for "0.0","0.0". Any exception, such as the geocoder's IOException when its
	 * network service is unreachable, is printed and no search starts.
	 */
	public void getLocationFromAddress(String ort) {
		lat = "";
		lng = "";
		Geocoder geocoder = new Geocoder(this);
		try {
			List<Address> addressList = geocoder.getFromLocationName(ort, 1);
			if (addressList != null && addressList.size() > 0) {
				lat2 = addressList.get(0).getLatitude();
				lng2 = addressList.get(0).getLongitude();
			}
			lat = Double.toString(lat2);
			lng = Double.toString(lng2);
			new SearchOperation()
					.execute("https://tanken.t-online.de/api/v1/search.xml?lat="
							+ lat
							+ "&lng="
							+ lng
							+ "&fuels="
							+ benz
							+ "&radius=" + km + "&price_age=12");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Downloads and parses the station list off the UI thread. doInBackground returns null on
	 * success and an error text on any failure, and onPostExecute shows that text.
	 */
	private class SearchOperation extends AsyncTask<String, Integer, String> {
		private String errorMessage;

		// hier wird der langwierige Prozess ausgeführt
		// man darf nur mit Variablen auf externe Objekte des GUI Threads
		// ausführen
		@Override
		protected String doInBackground(String... url) {
			try {
				// The address is built from server and the shared fields. For example, lat 52.5,
				// lng 13.4, benz "Diesel" and km "6" give
				// server?lat=52.5&lng=13.4&fuels=Diesel&radius=6&price_age=12.
				URL searchURL = new URL(
						server + "?lat="
								+ lat + "&lng=" + lng + "&fuels=" + benz
								+ "&radius=" + km + "&price_age=12");
				URLConnection conn = searchURL.openConnection();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// get xml data
				// we make a Document object. A document is
				// like a tree with a bunch of child nodes.
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// do not expand entity references from the downloaded XML
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				// open stream to parse downloaded XML
				Document doc = db.parse(bis);
				// The stream can be closed right after parse because the whole tree is already in
				// memory, and only attributes are read below.
				bis.close();
				doc.getDocumentElement().normalize();
				NodeList stations = doc.getElementsByTagName("gasStation");

				// The i-th fuel element is paired with the i-th gasStation by index. With fewer
				// fuel elements than stations, fuels.item(i) is null. That exception, like a
				// missing attribute (getNamedItem returns null), ends the loop, keeps the rows
				// added so far and sets errorMessage.
				NodeList fuels = doc.getElementsByTagName("fuel");
				for (int i = 0; i < stations.getLength(); i++) {
					// create Map which is object of ListArray
					HashMap<String, String> map = new HashMap<String, String>();
					Node fuel = fuels.item(i);
					pbenzin = fuel.getAttributes().getNamedItem("kind")
							.getNodeValue();
					ppreis = fuel.getAttributes().getNamedItem("price")
							.getNodeValue();

					Node node = stations.item(i);

					pname = node.getAttributes().getNamedItem("name")
							.getNodeValue();
					port = node.getAttributes().getNamedItem("city")
							.getNodeValue();
					pstrasse = node.getAttributes().getNamedItem("street")
							.getNodeValue();

					plat = node.getAttributes().getNamedItem("lat")
							.getNodeValue();
					plng = node.getAttributes().getNamedItem("lng")
							.getNodeValue();

					map.put(TAG_NAME, pname);
					map.put(TAG_ORT, port);
					map.put(TAG_STRASSE, pstrasse);
					map.put(TAG_BENZIN, pbenzin);
					map.put(TAG_PREIS, ppreis);
					map.put(TAG_LAT, plat);
					map.put(TAG_LNG, plng);

					list.add(ppreis);
					// adding HashList to ArrayList
					valueList.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = "Keine Daten!!!";
			}
			return errorMessage;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		// Nach ‚doInBackground‘ wird dieser Path ausgeführt, operiert auf dem
		// GUI Thread, d.h. hier kann man auf GUI Objekten wie TextView
		// hantieren.
		@Override
		protected void onPostExecute(String result) {
			// updating listview
			ListAdapter sa = new SimpleAdapter(Main2Activity.this, valueList,
					R.layout.seite1, new String[] { TAG_NAME, TAG_ORT,
							TAG_STRASSE, TAG_BENZIN, TAG_PREIS }, new int[] {
							R.id.name, R.id.ort, R.id.strasse, R.id.benzin,
							R.id.preis });
			setListAdapter(sa);
			// A failed download or parse is told, so that it does not look like an empty result.
			if (result != null) {
				Toast.makeText(Main2Activity.this, result, Toast.LENGTH_LONG).show();
			}
			// The search centre is passed on, not the tapped station's position. The station is
			// identified by its list position, which follows the same order as valueList.
			final String alat = lat;
			final String alng = lng;

			// selecting single ListView item
			ListView lv1 = getListView();
			lv1.setOnItemClickListener(new OnItemClickListener() {

				// Launching new Activity on selecting single List Item
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					Intent intent = new Intent(Main2Activity.this,
							Seite2infoActivity.class);
					intent.putExtra("positlat", alat);
					intent.putExtra("positlng", alng);
					intent.putExtra("selected", position);
					// pbenzin holds the kind of the last parsed fuel element, which is not
					// necessarily the tapped row's.
					intent.putExtra("positionbenzin", pbenzin);
					intent.putExtra("positionkilometer", km);
					// Intent Starting new Intent
					startActivity(intent);
				}
			});
			LinearLayout lin2 = (LinearLayout) findViewById(R.id.layout_3);
			lin2.setVisibility(View.GONE);
			// Collections.min throws on an empty list, hence the check. Prices compare as text,
			// character by character, so "1.399" ranks below "1.459".
			String preis = list.isEmpty() ? "" : Collections.min(list);
			Typeface mytxt = Typeface.createFromAsset(getAssets(),
					"fonts/DS-Digital2.ttf");
			TextView txtCurrentSpeed = (TextView) findViewById(R.id.textView7);
			txtCurrentSpeed.setText(preis);
			txtCurrentSpeed.setTypeface(mytxt);
			LinearLayout lin3 = (LinearLayout) findViewById(R.id.layout_3);
			lin3.setVisibility(View.GONE);

		}
	}

}
