package de.cynezo.maren.furnishing.client2.android;

import android.app.Activity;

public class MainActivity extends Activity {
	/** Tag of the app's log messages. */
	public static final String _LOG_TAG = "Furnishing";
}
