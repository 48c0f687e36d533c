/*
 * Probes an Intent by reading an extra inside a try block and returns false when that read throws,
 * so a caller can reject an Intent whose extras cannot be unpacked.
 */
package com.special.wifi.antivirus.compat;

import android.content.Intent;
import android.os.BadParcelableException;
import android.util.Log;

public class IntentSafety {

	private static final String LOG_TAG = "try";

    public static boolean canReadStringExtras(Intent intent) {
        boolean isOK = true;
        try {
            intent.getStringArrayExtra("SecurityCheck");
        } catch (Exception e) {
            isOK = false;
        }
        return isOK;
    }

	public static boolean canReadParcelableExtras(Intent intent) {
		// A null intent has nothing to unpack, so it counts as readable.
		if (intent == null) {
			return true;
		}
		boolean stable = true;

		// reading any extra unparcels the bundle and fails on malformed data
		try {
			intent.getParcelableExtra("");
		} catch (BadParcelableException bpe){
			Log.e(LOG_TAG, "malformed intent: " + bpe);
			stable = false;
		} catch (RuntimeException re) {
			Log.e(LOG_TAG, "malformed intent: " + re);
			stable = false;
		}

		return stable;
	}

}
