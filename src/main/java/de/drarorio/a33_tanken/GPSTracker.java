package de.drarorio.a33_tanken;

import android.content.Context;

/**
 * MainActivity only creates it with its context; it does nothing else.
 */
public class GPSTracker {
	public GPSTracker(Context context) {
	}
}
