package de.cynezo.maren.furnishing.client2.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
