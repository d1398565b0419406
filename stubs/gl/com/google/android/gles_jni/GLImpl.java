/*
 * Stand-in for the platform's GL implementation class on the test class path, so that the
 * constants of EGL10 can be created off the device.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Empty, unlike the platform's class, which implements GL10 and GL11.
 */
public class GLImpl implements GL {
}
