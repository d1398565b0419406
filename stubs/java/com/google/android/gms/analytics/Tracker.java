/*
 * Stand-in for Google Play services analytics' tracker: it logs each hit instead of sending it.
 */
package com.google.android.gms.analytics;

import java.util.Map;

import android.util.Log;

public class Tracker {
	private final String _propertyId;
	private String _screenName;

	Tracker(String pPropertyId) {
		_propertyId = pPropertyId;
	}

	public void setScreenName(String pScreenName) {
		_screenName = pScreenName;
	}

	public void send(Map<String, String> pHit) {
		// The screen name is logged beside the hit, not added to it.
		Log.d("Tracker", _propertyId + " " + _screenName + ": " + pHit);
	}
}
