/*
 * Creates one Google Analytics tracker when the application starts and shares it with the package
 * through a synchronized getter.
 */
package de.cynezo.maren.furnishing.client2.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class HMApp extends Application {
	
	private static final String GA_PROPERTY_ID = "UA-00000000-0";

	private GoogleAnalytics mGa;
	private Tracker mTracker;

	private void initializeGa() {
		mGa = GoogleAnalytics.getInstance(this);
		mTracker = mGa.newTracker(GA_PROPERTY_ID);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initializeGa();
	}

	/**
	 * Returns null until onCreate has called initializeGa.
	 */
	synchronized Tracker getTracker() {
		return mTracker;
	}
}
