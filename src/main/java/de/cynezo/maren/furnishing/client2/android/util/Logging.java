/*
 * Thin wrappers over android.util.Log; log writes whatever it is given, so callers check
 * isEnabledFor first when they want level filtering.
 */
package de.cynezo.maren.furnishing.client2.android.util;

import android.util.Log;

/** Logging on the android.util.Log levels. */
public class Logging {

	public static boolean isEnabledFor(String pTag, int pLevel) {
		return Log.isLoggable(pTag, pLevel);
	}

	public static void log(String pTag, int pLevel, String pMessage) {
		Log.println(pLevel, pTag, pMessage);
	}
}
