package de.drarorio.a33_tanken;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The start: runs the app in Robolectric as a phone would. The network provider gets a fix at
 * the position given, MainActivity is launched, what its screen shows is printed, and the screen
 * is saved as target/start.png. A third argument is the address of the price search, put into
 * the setting "server". From Maven: mvn -q test-compile exec:exec -Dwhere="lat lng [address]"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		System.setProperty("start.args", String.join(" ", args));
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("start.args", "").trim().split("\\s+");
		Application app = RuntimeEnvironment.getApplication();
		if (args.length > 2) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server", args[2]).commit();
		}
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(Double.parseDouble(args[0]));
		fix.setLongitude(Double.parseDouble(args[1]));
		ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location.simulateLocation(fix);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Bild: target/start.png");
	}

	/** Prints each shown text, buttons in brackets, "(aus)" when off. */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			System.out.println(view instanceof Button ? "[" + text + (view.isEnabled() ? "]" : "] (aus)") : text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
