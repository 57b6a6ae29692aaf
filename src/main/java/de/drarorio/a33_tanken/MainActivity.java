/*
 * Start screen that locates the device, names its town and starts a price search for one of six
 * fuel kinds. onCreate loads the saved radius into abstand, checks the connection and passes the
 * network position to onLocationChanged. That method stores lat and lng and enables the fuel
 * buttons only for a German address; without a position, a banner and a dialog lead to the
 * location settings. Each fuel button hands lat, lng, its fuel name and abstand to Main2Activity.
 * The options menu opens the search screen, an info dialog, the radius picker (stored under
 * "currentChoice" and read back by LoadPreferences) and a quit confirmation that the back key also
 * uses.
 */
package de.drarorio.a33_tanken;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
	/**
	 * Item ids for the options menu, built in onCreateOptionsMenu and dispatched in
	 * onOptionsItemSelected.
	 */
	static final int MENU_NEW_SUCHEN = 1;
	static final int MENU_NEW_IMPRESSUM = 2;
	static final int MENU_NEW_UMKREIS = 3;
	static final int MENU_QUIT = 4;
	/**
	 * Coordinates as decimal text, set by onLocationChanged and sent by the fuel buttons. They
	 * stay null until a location arrives.
	 */
	String lat, lng;
ConnectionDetector cd;
private static String localityString;
	private Geocoder geocoder;
	/**
	 * Radius in kilometres as text, "4", "6" or "8", derived from the stored choice by
	 * LoadPreferences.
	 */
	String abstand;
	String Super;
	AppLocationService appLocationService;
	/**
	 * Both hold the stored radius index from LoadPreferences. item picks the label in items, and
	 * item1 picks abstand.
	 */
	int item;
	int item1;
	Boolean isInternetPresent = false;
	/**
	 * Radius labels. Their index, 0 to 2, is the value stored under "currentChoice".
	 */
	final CharSequence[] items = { "4 Km", "6 Km", "8 Km" };
	final CharSequence[] items1 = {"50 m" , "100 m", "150 m", "200 m" };
	GPSTracker gps;
	String regioncode;
	protected LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
// Runs before the buttons are wired, so abstand is already set when any of them is pressed.
LoadPreferences();

// Ermittlung der Netzaktivität
		cd = new ConnectionDetector(getApplicationContext());
		// Prüfung ob Verfügbar
		isInternetPresent = cd.isConnectingToInternet();
		// Requests a position from the network provider through AppLocationService. A null result
		// is handled further down.
		appLocationService = new AppLocationService(
				MainActivity.this);

		Location nwLocation = appLocationService
				.getLocation(LocationManager.NETWORK_PROVIDER);
		gps = new GPSTracker(MainActivity.this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		// The floating button shows a contact line in a snackbar, and the snackbar's action has no
		// listener.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(view, "info@tanken.example",  Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			}
		});

		// Without a connection, the banner explains this. The location branch below uses the same
		// banner views and overwrites their text when no position is found.
		if (!isInternetPresent) {
			LinearLayout lin2 = (LinearLayout) findViewById(R.id.internet_layout);
			lin2.setVisibility(View.VISIBLE);
			TextView txtCurrentSpeed = (TextView) findViewById(R.id.textView4);
			txtCurrentSpeed.setText(Html.fromHtml("Kein Internet"));
			TextView txtCurrentSpeed1 = (TextView) findViewById(R.id.textView5);
			txtCurrentSpeed1
					.setText(Html.fromHtml("Sie müssen Internet aktivieren!!!"));
		}
		// With a network position, the town, the country check and the button state come from
		// onLocationChanged. Without one, lat and lng stay null and the user is offered the
		// location settings.
		if (nwLocation != null) onLocationChanged(nwLocation);

					else {
				LinearLayout lin2 = (LinearLayout) findViewById(R.id.internet_layout);
				lin2.setVisibility(View.VISIBLE);
				TextView txtCurrentSpeed = (TextView) findViewById(R.id.textView4);
				txtCurrentSpeed.setText(Html.fromHtml("Standortdienste"));
				TextView txtCurrentSpeed1 = (TextView) findViewById(R.id.textView5);
				txtCurrentSpeed1
						.setText(Html.fromHtml("Sie müssen Standortdienste aktivieren!!!"));
					// show alert message

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				// Setting Dialog Title
				alertDialog.setTitle("NETWORK_Einstellung");
				// Setting Dialog Message
				alertDialog.setMessage("Sie müssen Standortdienste und Internet ");

				// On pressing Settings button
				alertDialog.setPositiveButton("Einstellung",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						});

				// on pressing cancel button
				alertDialog.setNegativeButton("Zurück",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				// Showing Alert Message
				alertDialog.show();
			}

		// The six buttons differ only in the fuel name they send: "Super", "SuperPlus",
		// "SuperE10", "Diesel", "DieselPlus" and "Autogas". Main2Activity passes that name on as
		// the fuels parameter of its search.
		Button Button01 = (Button) findViewById(R.id.button1);
		Button01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainActivity.this, Main2Activity.class);
				in.putExtra("positionlat", lat);
				in.putExtra("positionlng", lng);
				in.putExtra("positionbenzin", "Super");
				in.putExtra("positionkilometer", abstand);
				startActivity(in);
			}
		});

		Button Button02 = (Button) findViewById(R.id.button2);
		Button02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainActivity.this, Main2Activity.class);
				in.putExtra("positionlat", lat);
				in.putExtra("positionlng", lng);
				in.putExtra("positionbenzin", "SuperPlus");
				in.putExtra("positionkilometer", abstand);
				startActivity(in);
			}
		});

		Button Button03 = (Button) findViewById(R.id.button3);
		Button03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainActivity.this, Main2Activity.class);
				in.putExtra("positionlat", lat);
				in.putExtra("positionlng", lng);
				in.putExtra("positionbenzin", "SuperE10");
				in.putExtra("positionkilometer", abstand);
				startActivity(in);
			}
		});

		Button Button04 = (Button) findViewById(R.id.button4);
		Button04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainActivity.this, Main2Activity.class);
				in.putExtra("positionlat", lat);
				in.putExtra("positionlng", lng);
				in.putExtra("positionbenzin", "Diesel");
				in.putExtra("positionkilometer", abstand);
				startActivity(in);
			}
		});

		Button Button05 = (Button) findViewById(R.id.button5);
		Button05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainActivity.this, Main2Activity.class);
				in.putExtra("positionlat", lat);
				in.putExtra("positionlng", lng);
				in.putExtra("positionbenzin", "DieselPlus");
				in.putExtra("positionkilometer", abstand);
				startActivity(in);
			}
		});

		Button Button06 = (Button) findViewById(R.id.button6);
		Button06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(MainActivity.this, Main2Activity.class);
				in.putExtra("positionlat", lat);
				in.putExtra("positionlng", lng);
				in.putExtra("positionbenzin", "Autogas");
				in.putExtra("positionkilometer", abstand);
				startActivity(in);
			}
		});
	}

	// aktuelle Position auf Textview
	public void onLocationChanged(Location location) {
		// Coordinates are stored before geocoding, so they are kept even if the lookup below fails
		// or finds nothing.
		lat = (String.valueOf(location.getLatitude()));
		lng = (String.valueOf(location.getLongitude()));

		double la = location.getLatitude();
		double ln = location.getLongitude();
		try {
			Geocoder geocoder = new Geocoder(getApplicationContext(),
					Locale.getDefault());

			// Asks for at most one address for the exact position. An empty result changes neither
			// the town text nor the buttons.
			List<Address> addresses = geocoder.getFromLocation(la, ln, 1);
			if (addresses != null && addresses.size() > 0) {
				Address returnAddress = addresses.get(0);
				localityString = returnAddress.getLocality();
				regioncode = returnAddress.getCountryCode();
				// Hyphens are shown as spaces, for example "Baden-Baden" becomes "Baden Baden". An
				// address away from any town has no locality and shows an empty name.
				String loc = localityString == null ? "" : localityString.replace("-", " ");
				// Putting the literal first also treats a null country code as not Germany, which
				// disables the fuel buttons.
				if ("DE".equals(regioncode)) {
					TextView updateTxtView = (TextView) findViewById(R.id.textName);
					updateTxtView.setText(Html.fromHtml(loc));
					enableFuelButtons();
				} else {
					TextView updateTxtView = (TextView) findViewById(R.id.textName);
					updateTxtView.setText(Html.fromHtml("Nicht Deutschland"));
					disableFuelButtons();
				}

			}
		} catch (IOException e) {
			// A geocoder IOException, for example when its network service is unreachable, shows
			// the banner instead of a town.
			LinearLayout lin2 = (LinearLayout) findViewById(R.id.internet_layout);
			lin2.setVisibility(View.VISIBLE);
			TextView txtCurrentSpeed = (TextView) findViewById(R.id.textView4);
			txtCurrentSpeed.setText(Html.fromHtml("Keine Daten!!!"));
			TextView txtCurrentSpeed1 = (TextView) findViewById(R.id.textView5);
			txtCurrentSpeed1
					.setText(Html.fromHtml("Sie müssen Standortdienste aktivieren!!!"));
		}

	}

	private void neuSuchen() {
		// Opens SuchenActivity for the menu entry "Suchen".
		Intent in = new Intent(this, SuchenActivity.class);
		startActivity(in);

	}

	

	private void neuUmkreis() {
		showRadiusDialog();
	}

	/**
	 * Disables all six fuel buttons. enableFuelButtons below enables the same six.
	 */
	private void disableFuelButtons() {
		Button Button01 = (Button) findViewById(R.id.button1);
		Button01.setEnabled(false);

		Button Button02 = (Button) findViewById(R.id.button2);
		Button02.setEnabled(false);

		Button Button03 = (Button) findViewById(R.id.button3);
		Button03.setEnabled(false);

		Button Button04 = (Button) findViewById(R.id.button4);
		Button04.setEnabled(false);

		Button Button05 = (Button) findViewById(R.id.button5);
		Button05.setEnabled(false);

		Button Button06 = (Button) findViewById(R.id.button6);
		Button06.setEnabled(false);
	}

	private void enableFuelButtons() {
		Button Button01 = (Button) findViewById(R.id.button1);
		Button01.setEnabled(true);

		Button Button02 = (Button) findViewById(R.id.button2);
		Button02.setEnabled(true);

		Button Button03 = (Button) findViewById(R.id.button3);
		Button03.setEnabled(true);

		Button Button04 = (Button) findViewById(R.id.button4);
		Button04.setEnabled(true);

		Button Button05 = (Button) findViewById(R.id.button5);
		Button05.setEnabled(true);

		Button Button06 = (Button) findViewById(R.id.button6);
		Button06.setEnabled(true);

	}

	/**
	 * Adds four plain entries in group 0 with equal order, so they appear in the order they are
	 * added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu hat 4 Einträge
		menu.add(0, MENU_NEW_SUCHEN, 0, "Suchen");
		menu.add(0, MENU_NEW_IMPRESSUM, 0, "Info");
		menu.add(0, MENU_NEW_UMKREIS, 0, "Umkeis/km");
		menu.add(0, MENU_QUIT, 0, "Quit");
		return true;
	};

	// Funktion der 4 Menu Einträge
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Button an dem das Menu angeklickt wird
		switch (item.getItemId()) {

		// Eintrag Suchen ist gewählt
		case MENU_NEW_SUCHEN:
			// rufe neue Funktion auf
			neuSuchen();
			return true;
		// Eintrag Info ist ausgewählt
		case MENU_NEW_IMPRESSUM:
			// rufe neue Funktion auf
			neuImpress();
			return true;

		case MENU_NEW_UMKREIS:
			neuUmkreis();

			return true;

		case MENU_QUIT:
			// rufe neue Funktion auf

			onShowQuitDialog();

			return true;

		}

		// Ids not added in onCreateOptionsMenu return false, which leaves them to the framework's
		// default handling.
		return false;
	}

private void neuImpress() {
		showAlertDialog( MainActivity.this, "Impressum",
				"Max Mustermann\n" +
						"00000 Musterstadt\n" +
						"info@tanken.example\n" +
						"\n" +
						"Diese Anwendung teilt persönliche Information mit Dritten nicht," +
						"und es werden auch keine Informationen über Sie Übertragen."
						+ "Dieses Impressum ist änderungen vorbehalten und wurde am 14.01.2018 aktualisiert. Wenn Sie irgendwelche Fragen haben, setzen Sie sich mit mir direkt in Verbindung.",
				false);
	}

	public void showAlertDialog(Context context, String title, String message,
								Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			// The listener does nothing, because a dialog button dismisses the dialog by itself,
			// so OK only closes it.
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Reads the stored radius index into item and item1, shows the label for item, and maps item1
	 * to abstand.
	 */
	private void LoadPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both read the same key, so item and item1 are always equal. The dialog stores only 0, 1
		// or 2; a stored 1 shows "Umkreis 6 Km" and sets abstand to "6".
		item = sharedPreferences.getInt("currentChoice", 0);
		item1 = sharedPreferences.getInt("currentChoice", 0);
		Toast.makeText(getApplicationContext(), "Umkreis " +items[item], Toast.LENGTH_SHORT).show();
		// Any other index leaves abstand unchanged, or null if it was never set.
		if (item1 == 0){abstand =  "4";}
		if (item1 == 1){abstand =  "6";}
		if (item1 == 2){abstand = "8";}

	};


	public void showRadiusDialog() {
		
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A one-element array lets the click listener, which can only capture effectively final
		// locals, update the choice.
		final int currentChoice[] = { 0 };
		currentChoice[0] = sharedPreferences.getInt("currentChoice", 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Umkeis/km");
		// The stored choice is preselected, which is 0 ("4 Km") when nothing has been stored yet.
		builder.setSingleChoiceItems(items, currentChoice[0],
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							Toast.makeText(
									getApplicationContext(),
									"Umkreis " + String.valueOf(items[item]),
									Toast.LENGTH_SHORT).show();
							currentChoice[0] = 0;
							editor.putInt("currentChoice", currentChoice[0]);
							// Every choice also stores the same fixed fCode text alongside the
							// index.
							editor.putString("fCode", "*67*");
							// apply writes to disk in the background but updates the in-memory
							// preferences at once, so LoadPreferences right after already reads
							// the new index.
							editor.apply();
							break;
						case 1:
							Toast.makeText(
									getApplicationContext(),
									"Umkreis " + String.valueOf(items[item]),
									Toast.LENGTH_SHORT).show();
							currentChoice[0] = 1;
							editor.putInt("currentChoice", currentChoice[0]);
							editor.putString("fCode", "*67*");
							editor.apply();
							break;
						case 2:
							Toast.makeText(
									getApplicationContext(),
									"Umkreis " + String.valueOf(items[item]),
									Toast.LENGTH_SHORT).show();
							currentChoice[0] = 2;
							editor.putInt("currentChoice", currentChoice[0]);
							editor.putString("fCode", "*67*");
							editor.apply();
							break;
						}
						// The radius just picked is sent from now on, and the dialog closes after a
						// single pick.
						LoadPreferences();
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}


	@Override
	public void onBackPressed() {
		// The back key never closes the screen directly; it goes through the quit confirmation.
		onShowQuitDialog();
	}
	public void onShowQuitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Because the dialog is not cancelable, back or a touch outside does not dismiss it. Only
		// Yes, which finishes this activity, or No closes it.
		dialog.setCancelable(false);
		dialog.setMessage("Tanken schließen?");
		dialog.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		dialog.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	
}
