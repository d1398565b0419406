/*
 * Stand-in for Google Play services analytics, which no registry here serves. It hands out
 * trackers that send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics _instance;

	/**
	 * The context goes unused here, unlike in Play services.
	 */
	public static synchronized GoogleAnalytics getInstance(Context pContext) {
		if (_instance == null)
			_instance = new GoogleAnalytics();
		return _instance;
	}

	public Tracker newTracker(String pPropertyId) {
		return new Tracker(pPropertyId);
	}
}
