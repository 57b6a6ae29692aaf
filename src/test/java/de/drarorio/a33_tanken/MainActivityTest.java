/*
 * Robolectric tests of the start screen. Each test launches MainActivity, most of them after
 * giving the network location provider a fix, and then checks what the screen shows, which dialog
 * appears, or which intent a button or menu item starts. The positions used are the ones in the
 * GeocoderStandIn table, or lie within a few metres of one. Started intents are read back from the
 * activity's shadow and are not launched.
 */
package de.drarorio.a33_tanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Ids of the six fuel-kind buttons, which these tests expect to be enabled or disabled
	 * together.
	 */
	static final int[] FUEL_BUTTONS = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
			R.id.button6 };

	/**
	 * setup() takes the activity through create, start, resume and visible, so its start-up work
	 * is done when this returns.
	 */
	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The provider is enabled and the fix is simulated before launch, because the tests expect the
	 * position to be shown right after setup. NETWORK_PROVIDER is the only provider that gets a
	 * fix.
	 */
	private static MainActivity launchAt(double lat, double lng) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		ShadowLocationManager location = shadowOf(
				RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.simulateLocation(fix);
		return launch();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the intent the click started, or null if there was none. Reading it removes it from
	 * the shadow's queue.
	 */
	private static Intent clickFuel(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The latest AlertDialog of this test. With none, isShowing throws a NullPointerException;
	 * with one that is not showing, the assertion fails.
	 */
	private static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Clicking a dialog button only posts its work to the main looper, so idling is needed before
	 * the dismissal or a started activity can be checked.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The second launch is at the table row that has no locality. The test expects an empty name
	 * there, yet the buttons stay enabled.
	 */
	@Test
	public void fixInGermanTownShowsLocalityAndEnablesFuelButtons() {
		MainActivity activity = launchAt(48.7610, 8.2400);
		assertEquals("Baden Baden", text(activity, R.id.textName));
		assertEquals(View.GONE, activity.findViewById(R.id.internet_layout).getVisibility());
		for (int id : FUEL_BUTTONS) {
			assertTrue(activity.findViewById(id).isEnabled());
		}
		MainActivity noLocality = launchAt(51.7991, 10.6156);
		assertEquals("", text(noLocality, R.id.textName));
		assertTrue(noLocality.findViewById(R.id.button1).isEnabled());
	}

	@Test
	public void fixOutsideGermanyDisablesFuelButtons() {
		// This is the Strasbourg row, whose country code is FR.
		MainActivity activity = launchAt(48.5734, 7.7521);
		assertEquals("Nicht Deutschland", text(activity, R.id.textName));
		for (int id : FUEL_BUTTONS) {
			assertFalse(activity.findViewById(id).isEnabled());
		}
	}

	@Test
	public void noNetworkShowsKeinInternet() {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		// The fix below is still given, so the panel with "Kein Internet" is expected for the
		// missing network alone.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = launchAt(52.5200, 13.4050);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.internet_layout).getVisibility());
		assertEquals("Kein Internet", text(activity, R.id.textView4));
	}

	@Test
	public void noFixShowsPanelAndSettingsDialog() {
		// No fix is simulated here. The dialog's positive button is expected to open the location
		// source settings.
		MainActivity activity = launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.internet_layout).getVisibility());
		assertEquals("Standortdienste", text(activity, R.id.textView4));
		press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void fuelButtonSendsPositionKindAndRadius() {
		// button4 is labelled Diesel. The radius "4" is what SuchenActivity's abstaende gives for
		// the default stored choice 0.
		Intent search = clickFuel(launchAt(52.5200, 13.4050), R.id.button4);
		assertEquals(Main2Activity.class.getName(), search.getComponent().getClassName());
		assertEquals("52.52", search.getStringExtra("positionlat"));
		assertEquals("13.405", search.getStringExtra("positionlng"));
		assertEquals("Diesel", search.getStringExtra("positionbenzin"));
		assertEquals("4", search.getStringExtra("positionkilometer"));
	}

	@Test
	public void infoShowsImpressum() {
		MainActivity activity = launchAt(52.5200, 13.4050);
		// The menu item is clicked through the shadow by its MainActivity constant, without
		// opening the options menu.
		shadowOf(activity).clickMenuItem(MainActivity.MENU_NEW_IMPRESSUM);
		AlertDialog dialog = shownDialog();
		assertEquals("Impressum", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("info@tanken.example"));
	}

	@Test
	public void pickedRadiusIsSentAtOnceAndAfterNewLaunch() {
		MainActivity activity = launchAt(52.5200, 13.4050);
		shadowOf(activity).clickMenuItem(MainActivity.MENU_NEW_UMKREIS);
		// Item 2 stands for 8 km, the last entry of 4/6/8. The second, fresh launch checks that
		// the choice was stored and not only held by the activity. Robolectric resets stored
		// preferences between tests, so the choice does not leak into other tests.
		shadowOf(shownDialog()).clickOnItem(2);
		assertEquals("8", clickFuel(activity, R.id.button1).getStringExtra("positionkilometer"));
		assertEquals("8", clickFuel(launch(), R.id.button1).getStringExtra("positionkilometer"));
	}

	@Test
	public void quitAndBackAskBeforeClosing() {
		MainActivity activity = launchAt(52.5200, 13.4050);
		shadowOf(activity).clickMenuItem(MainActivity.MENU_QUIT);
		AlertDialog dialog = shownDialog();
		assertEquals("Tanken schließen?", shadowOf(dialog).getMessage().toString());
		// The negative button has to leave the activity running. Back then brings up the same
		// question, and its positive button finishes the activity.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fabShowsContactAddress() {
		MainActivity activity = launchAt(52.5200, 13.4050);
		activity.findViewById(R.id.fab).performClick();
		// The snackbar is shown through the main looper. snackbar_text is the Material library's
		// id for its text view.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("info@tanken.example",
				text(activity, com.google.android.material.R.id.snackbar_text));
	}
}
