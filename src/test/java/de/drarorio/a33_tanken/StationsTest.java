/*
 * Robolectric tests of the station list (Main2Activity), its detail page (Seite2infoActivity) and
 * the search by place name, run against a PriceSearchStandIn HTTP server. The server is started
 * once for the class, on a free loopback port, from stubs/stations.csv. Before each test, the
 * "server" setting is pointed at it, and AsyncTask work is queued in a PausedExecutorService.
 * Nothing from that queue runs until a helper drains it and then the main looper. An activity is
 * therefore returned only after its background request, and the UI updates that request posts,
 * have run.
 */
package de.drarorio.a33_tanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.PriceSearchStandIn;

/** Station list, station detail and the search by place name, against the price search stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {
	/**
	 * Shared by all tests of the class. Its port is known only after start.
	 */
	private static HttpServer standIn;
	/**
	 * Created fresh for each test, so tasks left over from one test cannot run in the next.
	 */
	private PausedExecutorService tasks;

	@BeforeClass
	public static void startStandIn() throws IOException {
		// The relative path needs the working directory to be the project root.
		standIn = PriceSearchStandIn.start(0, Paths.get("stubs/stations.csv"));
	}

	@AfterClass
	public static void stopStandIn() {
		// A delay of 0 closes the server without waiting for open exchanges.
		standIn.stop(0);
	}

	@Before
	public void pointAppAtStandIn() {
		// commit, not apply, so the setting is written synchronously before any activity of this
		// test reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server", "http://127.0.0.1:" + standIn.getAddress().getPort() + PriceSearchStandIn.PATH)
				.commit();
		tasks = new PausedExecutorService();
		// Replaces the AsyncTask executor, so tasks wait until runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	private <T extends Activity> T run(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// The order matters: background tasks go first, then the looper, so the results they post
		// to the UI thread are applied before the activity is returned.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Every extra is a String, km included. A null lat or lng is put as null.
	 */
	private Main2Activity search(String lat, String lng, String kind, String km) {
		return run(Main2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class)
				.putExtra("positionlat", lat).putExtra("positionlng", lng).putExtra("positionbenzin", kind)
				.putExtra("positionkilometer", km));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String row(Main2Activity list, int position) {
		ListView rows = list.getListView();
		// Builds the row straight from the adapter with no recycled view, so a row need not be on
		// screen to be read. The fields are joined with | in the order name, place, street, kind,
		// price.
		View row = rows.getAdapter().getView(position, null, rows);
		return text(row, R.id.name) + "|" + text(row, R.id.ort) + "|" + text(row, R.id.strasse) + "|"
				+ text(row, R.id.benzin) + "|" + text(row, R.id.preis);
	}

	@Test
	public void listsStationsInReachWithLowestPriceInDigitalFont() {
		Main2Activity list = search("52.52", "13.405", "Super", "6");
		// The server lists stations nearest first, so row 0's price of 1.789 need not be the
		// lowest. textView7 is expected to show the lowest, 1.759. The smaller radius, 4, is
		// expected to leave two stations.
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Tankstelle Alexanderplatz|Berlin|Alexanderstraße 5|Super|1.789", row(list, 0));
		TextView lowest = list.findViewById(R.id.textView7);
		assertEquals("1.759", lowest.getText().toString());
		// The shadow typeface's family name holds the asset path the font was loaded from.
		assertEquals("fonts/DS-Digital2.ttf", shadowOf(lowest.getTypeface()).getFontDescription().getFamilyName());
		assertEquals(View.GONE, list.findViewById(R.id.layout_3).getVisibility());
		assertEquals(2, search("52.52", "13.405", "Super", "4").getListAdapter().getCount());
	}

	@Test
	public void noStationInReachOrRefusedRequestLeavesListEmpty() {
		// The position 0,0 is far from every station. With null lat and lng no numeric position
		// exists, and PriceSearchStandIn answers a missing or non-numeric lat with HTTP 400.
		// Across both searches exactly one toast is expected.
		for (Main2Activity list : new Main2Activity[] { search("0.0", "0.0", "Super", "8"),
				search(null, null, "Super", "8") }) {
			assertEquals(0, list.getListAdapter().getCount());
			assertEquals("", text(list, R.id.textView7));
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Keine Daten!!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowOpensItsStationInDetail() {
		Main2Activity list = search("48.7606", "8.2398", "Diesel", "6");
		shadowOf(list.getListView()).performItemClick(1);
		// The detail intent carries no station data, only the search's own extras and the clicked
		// row index, 1.
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(Seite2infoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("48.7606", detail.getStringExtra("positlat"));
		assertEquals("8.2398", detail.getStringExtra("positlng"));
		assertEquals(1, detail.getIntExtra("selected", -1));
		assertEquals("Diesel", detail.getStringExtra("positionbenzin"));
		assertEquals("6", detail.getStringExtra("positionkilometer"));

		Seite2infoActivity info = run(Seite2infoActivity.class, detail);
		assertEquals("Rasthof Baden-Baden", text(info, R.id.textName));
		assertEquals("76532", text(info, R.id.textZip));
		assertEquals("Baden-Baden", text(info, R.id.textOrt));
		assertEquals("A5 Ost 1", text(info, R.id.textStrasse));
		assertEquals("Dusche, Lebensmittel, Handy", text(info, R.id.textServic));
		assertEquals("Tankstelle befindet sich auf der Autobahn!", text(info, R.id.textAutobahn));
		assertEquals("Offen", text(info, R.id.textAuf));
		// The server formats the distance with one decimal (%.1f), and the page is expected to add
		// " Km".
		assertEquals("4.9 Km", text(info, R.id.textDistanc));
		// Only the shape is checked, dd/dd/dddd - dd:dd with a trailing space, because the server
		// stamps each price relative to the current time.
		assertTrue(text(info, R.id.textDatum).matches("\\d\\d/\\d\\d/\\d{4} - \\d\\d:\\d\\d "));
		assertEquals("1.779 Eur", text(info, R.id.textPreis));
		assertEquals("Diesel", text(info, R.id.textBenzin));
		assertEquals("https://karten.example/Map_Tanken_store.php?lat=48.79&lng=8.19",
				shadowOf((WebView) info.findViewById(R.id.webViewgooglemaps1)).getLastLoadedUrl());
	}

	/**
	 * Opens the detail page directly, with no list, for the row index selected of a Super search
	 * at Berlin within 6 km.
	 */
	private Seite2infoActivity berlinSuper(int selected) {
		return run(Seite2infoActivity.class, new Intent(RuntimeEnvironment.getApplication(), Seite2infoActivity.class)
				.putExtra("positlat", "52.52").putExtra("positlng", "13.405").putExtra("selected", selected)
				.putExtra("positionbenzin", "Super").putExtra("positionkilometer", "6"));
	}

	@Test
	public void closedStationOffHighwayAndLongerServiceKeywords() {
		// Row 1 of the same search. Here the service keywords are expected as a comma-separated
		// list.
		Seite2infoActivity info = berlinSuper(1);
		assertEquals("Tankstelle Friedrichshain", text(info, R.id.textName));
		assertEquals("Autowaschanlage mit Buchung, Lebensmittel, Reifenluft", text(info, R.id.textServic));
		assertEquals("Tankstelle befindet sich nicht an der Autobahn!", text(info, R.id.textAutobahn));
		assertEquals("Geschlossen", text(info, R.id.textAuf));
	}

	@Test
	public void detailFabShowsContactAddress() {
		Seite2infoActivity info = berlinSuper(0);
		info.findViewById(R.id.fab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("info@tankstelle.example", text(info, com.google.android.material.R.id.snackbar_text));
	}

	private Main2Activity searchByName(String name) {
		// Goes the whole way a user would: the menu of MainActivity, then SuchenActivity, then
		// button4 (Diesel) with the default radius choice, which gives "4".
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(start).clickMenuItem(MainActivity.MENU_NEW_SUCHEN);
		SuchenActivity suchen = run(SuchenActivity.class, shadowOf(start).getNextStartedActivity());
		((EditText) suchen.findViewById(R.id.editOrt)).setText(name);
		suchen.findViewById(R.id.button4).performClick();
		Intent search = shadowOf(suchen).getNextStartedActivity();
		assertEquals(name, search.getStringExtra("positionort"));
		assertEquals("Diesel", search.getStringExtra("positionbenzin"));
		assertEquals("4", search.getStringExtra("positionkilometer"));
		Main2Activity list = Robolectric.buildActivity(Main2Activity.class, search).setup().get();
		// Right after setup, before the queued tasks run, lat must still be null. The message
		// tells what a failure means: the name was geocoded during setup on the UI thread.
		assertNull("geocoded on the UI thread", list.lat);
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void searchByPlaceNameListsItsStations() {
		// Leipzig is one of the names in the GeocoderStandIn table.
		Main2Activity list = searchByName("Leipzig");
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("Tankstelle Hauptbahnhof|Leipzig|Willy-Brandt-Platz 2|Diesel|1.679", row(list, 0));
	}

	@Test
	public void unknownOrEmptyPlaceNameLeavesListEmpty() {
		// Neither name matches a table row. The trimmed empty name also fails equalsIgnoreCase
		// against the row whose locality is null.
		assertEquals(0, searchByName("Atlantis").getListAdapter().getCount());
		assertEquals(0, searchByName("").getListAdapter().getCount());
	}
}
