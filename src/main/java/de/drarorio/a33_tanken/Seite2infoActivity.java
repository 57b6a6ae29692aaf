/*
 * Shows the details of one fuel station chosen on an earlier screen. onCreate reads the position,
 * fuel kind, radius and list index from the Intent and starts a background request. That request
 * sends them as a query to a price-search address taken from the settings. It parses the XML reply
 * and copies the attributes of the station and fuel at that index into fields of the activity.
 * Once the request finishes, those fields fill the text views and a map view, and any value that
 * is empty hides its view. The request must finish before onPostExecute reads the fields, which
 * AsyncTask ensures by running the two steps one after the other.
 */
package de.drarorio.a33_tanken;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the request inputs and the parsed station values in instance fields, so onCreate, the
 * background task and the display step all work on the same state.
 */
public class Seite2infoActivity extends AppCompatActivity {

    public DocumentBuilder docBuilder;
    static final String URL = "http://tanken.t-online.de/api/v1/search.xml?lat=51.1245977&lng=12.4923222&fuels=Super&radius=5&price_age=12";
    String result = "";
    NodeList nodes;
    Document doc;
    ArrayList valueList = new ArrayList();
    HashMap<String, String> map = new HashMap<String, String>();
    InputStream is = null;
    int Param;
    String myParam;
    String date;
    String port;
    String km, benz;
    int selected;
    String plat, plng;
    private static final String TAG_NAME = "name";
    private static final String TAG_ORT = "ort";
    private static final String TAG_BENZIN = "benzin";
    private static final String TAG_STRASSE = "strasse";
    private static final String TAG_PREIS = "preis";
    private String provider;
    AppLocationService appLocationService;
    private TextView latituteField;
    private TextView longitudeField;
    private LocationManager locationManager;
    private Geocoder geocoder;
    String lat, lng;
    public String textView;
    String aa;
    /**
     * Written by doInBackground and read by onPostExecute; each stays null when parsing fails
     * before reaching it, and its view is then hidden.
     */
    String pname, pzip, pstrasse, pservice, pautobahn, pdist, pauf, pdatum, ppreis, pbenzin;
    String pgoogelmap1 = "1";
    String pgoogelmap;
    String columnThreeString;
    long pdat;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /** Address of the price search without its query, from the setting "server". */
    String server;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seite2info);
        // If the "server" setting has never been stored, the default search address is used.
        server = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("server", "https://tanken.t-online.de/api/v1/search.xml");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "info@tankstelle.example", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });


        // Each extra below is kept only if it is not null, not blank, not the text "null" and not
        // exactly "0".
        Intent positionIntent = getIntent();
        String latstring = positionIntent.getStringExtra("positlat");
        // Example: " " fails the trim check and "null" fails the text check, but "0.0" passes,
        // because only the exact string "0" is rejected.
        if (latstring != null) {
            if (!latstring.trim().equals("")) {
                if (!latstring.equals("null")) {
                    if (!latstring.equals("0")) {
                        lat = latstring;
                    }
                }
            }
        }
        String lngstring = getIntent().getStringExtra("positlng");
        if (lngstring != null) {
            if (!lngstring.trim().equals("")) {
                if (!lngstring.equals("null")) {
                    if (!lngstring.equals("0")) {
                        lng = lngstring;
                    }
                }
            }
        }


        map = new HashMap<String, String>();
        // When the "selected" key is missing, getInt returns 0, which picks the first station;
        // getExtras itself returns null if the Intent carries no extras at all.
        selected = getIntent().getExtras().getInt("selected");

        // The fuel kind becomes the "fuels" value of the query.
        String benzstring = getIntent().getStringExtra("positionbenzin");
        if (benzstring != null) {
            if (!benzstring.trim().equals("")) {
                if (!benzstring.equals("null")) {
                    if (!benzstring.equals("0")) {
                        benz = benzstring;
                    }
                }
            }
        }

        // The radius becomes the "radius" value of the query.
        String kmstring = getIntent().getStringExtra("positionkilometer");
        if (kmstring != null) {
            if (!kmstring.trim().equals("")) {
                if (!kmstring.equals("null")) {
                    if (!kmstring.equals("0")) {
                        km = kmstring;
                    }
                }
            }
        }
        // Sets lat and lng to the extras as received, replacing what the checks above stored, so a
        // null extra reaches the query as the text "null".
        this.lat = latstring;
        this.lng = lngstring;

        // Runs the request off the main thread, and doInBackground builds the address from server
        // and the fields set above; it must come after those fields are assigned.
        new DetailOperation().execute("https://tanken.t-online.de/api/v1/search.xml");

    }


    /**
     * Stores the coordinates as text, for example 51.12 becomes "51.12", in the same fields the
     * query is built from.
     */
    public void onLocationChanged(Location location) {
        // Getting latitude of the current location
        double latitude = location.getLatitude();

        // Getting longitude of the current location
        double longitude = location.getLongitude();
        lat = String.valueOf(latitude);
        lng = String.valueOf(longitude);
    }

    /**
     * Turns the service codes into German labels by substring replacement. Each pattern here is
     * plain text, so replaceAll matches it literally. The order matters: "car_wash_with_booking"
     * is replaced before "car_wash". Otherwise the shorter code would match first and leave
     * "Autowaschanlage_with_booking". Example: "car_wash,wc,shower" becomes
     * "Autowaschanlage,Tolette,Dusche".
     */
    protected static String translateServices(String services) {
        String ausgabe0 = services.replaceAll("car_wash_with_booking", "Autowaschanlage mit Buchung");
        String ausgabe = ausgabe0.replace("car_wash", "Autowaschanlage");
        // Replaces "wc" wherever it appears in the text, not only as a whole code.
        String ausgabe1 = ausgabe.replace("wc", "Tolette");
        String ausgabe2 = ausgabe1.replaceAll("convenience_store", "Lebensmittelgeschäft");
        String ausgabe3 = ausgabe2.replaceAll("cell_phone", "Handy");
        String ausgabe4 = ausgabe3.replaceAll("food", "Lebensmittel");
        String ausgabe5 = ausgabe4.replaceAll("car_repair", "Autoreparatur");
        String ausgabe7 = ausgabe5.replaceAll("tire_air", "Reifenluft");
        String ausgabe8 = ausgabe7.replaceAll("shower", "Dusche");
        String ausgabe9 = ausgabe8.replaceAll("baby_changing", "Baby Windeln wechseln");

        return ausgabe9;
    }


    /**
     * doInBackground runs the request and parsing on a worker thread, then onPostExecute fills the
     * views on the UI thread. The two share data only through the activity's fields and
     * errorMessage.
     */
    private class DetailOperation extends AsyncTask<String, Integer, String> {
        /**
         * Stays null unless the request or parsing throws, so it also serves as the success signal
         * passed to onPostExecute.
         */
        private String errorMessage;

        @Override
        protected String doInBackground(String... url) {

            try {


                // Values are joined without URL encoding. Example: lat "51.1", lng "12.4", benz
                // "Super" and km "5" give server +
                // "?lat=51.1&lng=12.4&fuels=Super&radius=5&price_age=12".
                URL mainURL = new URL(server + "?lat=" + lat + "&lng=" + lng + "&fuels=" + benz + "&radius=" + km + "&price_age=12");
                URLConnection conn = mainURL.openConnection();
                InputStream stream = conn.getInputStream();
                BufferedInputStream bstream = new BufferedInputStream(stream);
                //parse XML
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Keeps entity references as nodes instead of replacing them with their text.
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(bstream);
                bstream.close();
                // Merges adjacent text nodes; the values used below come from attributes, which
                // are read the same either way.
                doc.getDocumentElement().normalize();


                // Both lists hold every matching element in document order, and the same index is
                // used in each.
                NodeList stations = doc.getElementsByTagName("gasStation");
                NodeList fuels = doc.getElementsByTagName("fuel");

                // The loop body runs once, with i equal to selected. Example: selected 2 reads the
                // third fuel element and the third gasStation element.
                for (int i = selected; i < selected + 1; i++) {//single


                    HashMap<String, String> map = new HashMap<String, String>();

                    // If the index is past the end of the list, item returns null and the
                    // attribute access throws, which the catch below handles; a missing attribute
                    // also makes getNamedItem return null and throw the same way.
                    Node fuel = fuels.item(i);
                                     pbenzin = fuel.getAttributes().getNamedItem("kind").getNodeValue();
                                     ppreis = fuel.getAttributes().getNamedItem("price").getNodeValue();//hole price
                                     pdatum = fuel.getAttributes().getNamedItem("timestamp").getNodeValue();//hole datum


                                 // Fuel values are read before station values, so a failure here
                                 // leaves the fuel fields filled and the station fields unchanged.
                                 Node node1 = stations.item(i);

                                     pname = node1.getAttributes().getNamedItem("name").getNodeValue();//hole name
                                     port =node1.getAttributes().getNamedItem("city").getNodeValue();//hole city
                                     pzip =node1.getAttributes().getNamedItem("zip").getNodeValue();//hole zip
                                     pstrasse =node1.getAttributes().getNamedItem("street").getNodeValue();//hole street
                                     pservice = node1.getAttributes().getNamedItem("services").getNodeValue();//hole services
                                     pdist = node1.getAttributes().getNamedItem("distance").getNodeValue();//hole distance
                                     pauf = node1.getAttributes().getNamedItem("is_open").getNodeValue();//hole is_open
                                     pautobahn = node1.getAttributes().getNamedItem("highway").getNodeValue();//hole autobahn
                                     plat = node1.getAttributes().getNamedItem("lat").getNodeValue();//hole lat
                                     plng = node1.getAttributes().getNamedItem("lng").getNodeValue();//hole lng

                                    // parseDouble throws NumberFormatException for non-numeric
                                    // text, which ends parsing with the error message.
                                    double publiclat = Double.parseDouble(plat);
                                      double publiclng = Double.parseDouble(plng);

                                    // The parsed numbers are turned back into text by
                                    // concatenation. Example: "51.1245977" gives "lat=51.1245977"
                                    // in the map address.
                                    pgoogelmap = "https://karten.example/Map_Tanken_store.php?lat=" + publiclat + "&lng=" + publiclng;

                                }
                            } catch(Exception e){
                                // bei Fehlern bleiben die Felder leer
                                e.printStackTrace();
                                // Fields read before the failure keep their values and are still
                                // shown by onPostExecute.
                                errorMessage = "Keine Daten!!!";
                            }

                            // The return value is null, or the message for a failed request;
                            // onPostExecute shows the station from the fields filled above.
                            return errorMessage;
                        }

                @Override
                protected void onProgressUpdate(Integer... progress) {

                        }

                @Override
                protected void onPostExecute(String result) {
                                // The toast is shown in addition to the fields, because display
                                // continues for whatever was parsed.
                                if (result != null) {
                                    Toast.makeText(Seite2infoActivity.this, result, Toast.LENGTH_LONG).show();
                                }

                                // Each block below follows the same pattern: a non-empty value is
                                // shown, otherwise the view is hidden with GONE. Html.fromHtml
                                // interprets markup in the text, so "&amp;" shows as "&".
                                if (pname != null && !pname.trim().equals("") && pname != "null") {
                                    TextView textName = (TextView) findViewById(R.id.textName);
                                    textName.setText(Html.fromHtml(pname));
                                } else {
                                    TextView textName = (TextView) findViewById(R.id.textName);
                                    textName.setVisibility(View.GONE);
                                }

                                 if (pzip != null && !pzip.trim().equals("") && pzip != "null") {
                                    TextView textZip = (TextView) findViewById(R.id.textZip);
                                    textZip.setText(Html.fromHtml(pzip));
                                } else {
                                    TextView textZip = (TextView) findViewById(R.id.textZip);
                                    textZip.setVisibility(View.GONE);
                                }

                                 if (port != null && !port.trim().equals("") && port != "null") {
                                    TextView textOrt = (TextView) findViewById(R.id.textOrt);
                                    textOrt.setText(Html.fromHtml(port));
                                } else {
                                    TextView textOrt = (TextView) findViewById(R.id.textOrt);
                                    textOrt.setVisibility(View.GONE);
                                }

                            if (pstrasse != null && !pstrasse.trim().equals("") && pstrasse != "null") {
                                TextView textStrasse = (TextView) findViewById(R.id.textStrasse);
                                textStrasse.setText(Html.fromHtml(pstrasse));
                            } else {
                                TextView textStr = (TextView) findViewById(R.id.textStrasse);
                                textStr.setVisibility(View.GONE);
                            }

                            if (pservice != null && !pservice.trim().equals("") && pservice != "null") {
                                // The services text is translated before it is displayed.
                                String service = translateServices(pservice);
                                TextView textService = (TextView) findViewById(R.id.textServic);
                                textService.setText(Html.fromHtml(service));
                            } else {
                                TextView textService = (TextView) findViewById(R.id.textServic);
                                textService.setVisibility(View.GONE);
                            }

                            if (pautobahn != null && !pautobahn.trim().equals("") && pautobahn != "null") {
                                // Only the trimmed text "false" counts as off the highway; any
                                // other non-empty value, such as "true", shows the highway
                                // message.
                                if (pautobahn.trim().equals("false")) {
                                    TextView textAutobahn = (TextView) findViewById(R.id.textAutobahn);
                                    textAutobahn.setText("Tankstelle befindet sich nicht an der Autobahn!");
                                } else {
                                    TextView textAutobahn = (TextView) findViewById(R.id.textAutobahn);
                                    textAutobahn.setText("Tankstelle befindet sich auf der Autobahn!");
                                }
                            } else {
                                TextView textAutobahn = (TextView) findViewById(R.id.textAutobahn);
                                textAutobahn.setVisibility(View.GONE);
                            }

                            if (pauf != null && !pauf.trim().equals("") && pauf != "null") {
                                // Only "false" shows the station as closed; any other non-empty
                                // value shows it as open.
                                if (pauf.trim().equals("false")) {
                                    TextView textAuf = (TextView) findViewById(R.id.textAuf);
                                    textAuf.setText("Geschlossen");
                                } else {
                                    TextView textAuf = (TextView) findViewById(R.id.textAuf);
                                    textAuf.setText("Offen");
                                }
                            } else {
                                TextView textAuf = (TextView) findViewById(R.id.textAuf);
                                textAuf.setVisibility(View.GONE);
                            }

                            if (pdist != null && !pdist.trim().equals("") && pdist != "null") {
                                TextView textDistanc = (TextView) findViewById(R.id.textDistanc);
                                // The distance is shown as received, followed by the unit.
                                textDistanc.setText(Html.fromHtml(pdist + " Km"));
                            } else {
                                TextView textDist = (TextView) findViewById(R.id.textDistanc);
                                textDist.setVisibility(View.GONE);
                            }

                            if (pdatum != null && !pdatum.trim().equals("") && pdatum != "null") {
                                // The reply gives seconds and Date expects milliseconds. Example:
                                // "1000" becomes 1000000 ms; non-numeric text makes Long.valueOf
                                // throw NumberFormatException.
                                long dat = Long.valueOf(pdatum) * 1000L; // *1000 is to convert seconds to milliseconds
                                Date df = new Date(dat);
                                // SimpleDateFormat uses the device's default time zone and locale,
                                // and the pattern leaves a trailing space after the minutes.
                                date = new SimpleDateFormat("dd/MM/yyyy - HH:mm ").format(df); // get your timestamp in format of date
                                TextView textDatum = (TextView) findViewById(R.id.textDatum);
                                textDatum.setText(Html.fromHtml(date));
                            } else {
                                TextView textDat = (TextView) findViewById(R.id.textDatum);
                                textDat.setVisibility(View.GONE);
                            }

                            if (ppreis != null && !ppreis.trim().equals("") && ppreis != "null") {
                                TextView textPreis = (TextView) findViewById(R.id.textPreis);
                                // The price text is shown unchanged with " Eur" appended; it is
                                // not parsed or rounded.
                                textPreis.setText(Html.fromHtml(ppreis + " Eur"));
                            } else {
                                TextView textPr = (TextView) findViewById(R.id.textPreis);
                                textPr.setVisibility(View.GONE);
                            }

                            if (pbenzin != null && !pbenzin.trim().equals("") && pbenzin != "null") {
                                TextView textBenzin = (TextView) findViewById(R.id.textBenzin);
                                textBenzin.setText(Html.fromHtml(pbenzin));
                            } else {
                                TextView textBenz = (TextView) findViewById(R.id.textBenzin);
                                textBenz.setVisibility(View.GONE);
                            }

                            // Like the fields above, the map is hidden when no map address was
                            // set.
                            if (pgoogelmap != null && !pgoogelmap.trim().equals("") && pgoogelmap != "null") {
                                // JavaScript is enabled so the page loaded from pgoogelmap can run
                                // its scripts.
                                WebView myWebViewgooglemaps1 = (WebView) findViewById(R.id.webViewgooglemaps1);
                                myWebViewgooglemaps1.getSettings().setJavaScriptEnabled(true);
                                // Masks out the size class from screenLayout so it can be compared
                                // with SCREENLAYOUT_SIZE_LARGE.
                                int sizeresource = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                                if (sizeresource == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                    // on a large screen device ...
                                    myWebViewgooglemaps1.loadUrl(pgoogelmap);
                                } else {
                                    myWebViewgooglemaps1.loadUrl(pgoogelmap);
                                }
                            } else {
                                WebView myWebViewg = (WebView) findViewById(R.id.webViewgooglemaps1);
                                myWebViewg.setVisibility(View.GONE);
                            }

                            // This layout is hidden on every run of onPostExecute, whether or not
                            // the request succeeded.
                            LinearLayout linecon1 = (LinearLayout) findViewById(R.id.layout_3);
                            linecon1.setVisibility(View.GONE);


                        }


                    }
                }
