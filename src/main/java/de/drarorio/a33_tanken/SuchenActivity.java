package de.drarorio.a33_tanken;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Search by place name. Each of the six fuel buttons sends the name, its kind (its label) and the
 * radius stored by the "Umkeis/km" dialog to Main2Activity, which geocodes the name.
 */
public class SuchenActivity extends AppCompatActivity {
	/**
	 * Radius for the stored index 0..2, as MainActivity maps it.
	 */
	final String[] abstaende = { "4", "6", "8" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suchen);
		final EditText ort = (EditText) findViewById(R.id.editOrt);
		View.OnClickListener suchen = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(SuchenActivity.this);
				Intent in = new Intent(SuchenActivity.this, Main2Activity.class);
				in.putExtra("positionort", ort.getText().toString());
				in.putExtra("positionbenzin", ((Button) v).getText().toString());
				in.putExtra("positionkilometer", abstaende[sharedPreferences.getInt("currentChoice", 0)]);
				startActivity(in);
			}
		};
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(suchen);
		}
	}
}
