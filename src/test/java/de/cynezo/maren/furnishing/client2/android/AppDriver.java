/*
 * Plays the device under Robolectric for the app's tests. It starts MainActivity, makes the marker
 * view draw into a bitmap, reports surface sizes to the views, feeds preview frames and JPEG
 * pictures through the camera callbacks, and dispatches drags. Private fields are reached by
 * reflection and views through the static Views fields. Between events, idle runs what the app's
 * looper threads and the main looper have queued, so tests see finished work. Synthetic images
 * come from MarkerScene with the app's default intrinsics.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.melvitor.labs.markerDetect.MarkerScene;

/**
 * Starts MainActivity under Robolectric and does the device's part: the surfaces, the camera's
 * frames and pictures, and touches.
 */
class AppDriver {
	static final int PREVIEW_WIDTH = 640, PREVIEW_HEIGHT = 480;
	/** the size of the camera's pictures that Robolectric's camera offers */
	static final int PICTURE_WIDTH = 800, PICTURE_HEIGHT = 600;

	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	/** what the marker view's surface shows */
	final Bitmap markerSurface = Bitmap.createBitmap(PREVIEW_WIDTH, PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888);

	/** Sets a preference before the app starts. */
	static void preference(int pKeyId, boolean pValue) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is in place before the activity reads its
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(pKeyId), pValue).commit();
	}

	/** Starts the app with its surfaces; the start-up info is skipped unless the test asks for it. */
	AppDriver(boolean pShowStartupInfo) throws Exception {
		if (!pShowStartupInfo)
			preference(R.string.showUpdateInfoScreenPreferencesKey, false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Set through reflection because the field is private; a renamed field fails here with
		// NoSuchFieldException.
		Field holder = MarkerView.class.getDeclaredField("_surfaceHolder");
		holder.setAccessible(true);
		holder.set(Views._markerView, new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(markerSurface);
			}
		});
		Views._markerView.surfaceChanged(null, PixelFormat.TRANSPARENT, PREVIEW_WIDTH, PREVIEW_HEIGHT);
		surfaces();
		// the camera's first frame shows no marker, which also ends the tracking of an earlier run
		preview(new byte[PREVIEW_WIDTH * PREVIEW_HEIGHT * 3 / 2]);
	}

	/** The ruler's, model's and camera's surfaces are created, as when the activity becomes visible. */
	void surfaces() {
		Views._rulerView.surfaceChanged(Views._rulerView.getHolder(), PixelFormat.TRANSPARENT, PREVIEW_WIDTH, 60);
		Views._modelView.surfaceCreated(Views._modelView.getHolder());
		Views._modelView.surfaceChanged(Views._modelView.getHolder(), PixelFormat.TRANSPARENT, PREVIEW_WIDTH, PREVIEW_HEIGHT);
		Views._cameraView.surfaceCreated(Views._cameraView.getHolder());
		Views._cameraView.surfaceChanged(Views._cameraView.getHolder(), PixelFormat.OPAQUE, PREVIEW_WIDTH, PREVIEW_HEIGHT);
	}

	/** Runs what the camera, GL and UI threads have queued, until all are idle. */
	void idle() throws InterruptedException {
		// Four rounds, because work handled on one thread can post more to another, such as camera
		// to GL to UI. A longer chain may still be pending afterwards.
		for (int i = 0; i < 4; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
					// the thread runs freely: wait until it has handled what is queued so far
					final CountDownLatch handled = new CountDownLatch(1);
					// post returns false when the looper is exiting, and nothing is awaited then.
					// Otherwise the latch runnable runs after everything queued before it. The
					// await result is ignored, so after 10 seconds the loop simply moves on.
					if (new Handler(looper).post(new Runnable() {
						@Override
						public void run() {
							handled.countDown();
						}
					}))
						handled.await(10, TimeUnit.SECONDS);
				}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	Camera camera() throws Exception {
		Field camera = CameraView.class.getDeclaredField("_camera");
		camera.setAccessible(true);
		return (Camera) camera.get(Views._cameraView);
	}

	/** The camera delivers a preview frame. */
	void preview(byte[] pFrame) throws Exception {
		idle();
		// Hands the frame to the preview callback the app registered. The idles around it let
		// pending set-up finish first and the frame's results be handled after.
		shadowOf(camera()).invokePreviewCallback(pFrame);
		idle();
	}

	/** The camera delivers a JPEG picture, as after a tap on the happy smiley. */
	void picture(Bitmap pImage) throws Exception {
		idle();
		Views._cameraView._cameraPreviewCallback.onPictureTaken(jpeg(pImage), camera());
		idle();
	}

	static byte[] jpeg(Bitmap pImage) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pImage.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** A camera with the app's default intrinsics at that image width, looking at the marker from pPosition. */
	static MarkerScene scene(double[] pPosition, int pWidth, int pHeight) {
		double[][] k = new double[3][3];
		// The first two rows of the default intrinsics are divided by the ratio of the default
		// width to the image width, so focal lengths and principal point scale with the width: at
		// half the default width they are halved. The height is not used.
		double scale = CameraView._intrinsicsDefaultWidth / (double) pWidth;
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 3; j++)
				k[i][j] = CameraView._intrinsicsDefault[i][j] / scale;
		k[2][2] = 1;
		return new MarkerScene(pPosition, new double[] { 0, 0, 0 }, new double[] { 0, 1, 0 }, ModelView.getMarkerDimension(), pWidth,
				pHeight, k);
	}

	/** The scene as a grey image. */
	static Bitmap image(MarkerScene pScene) {
		byte[] lum = pScene.luminance(20, 235);
		int[] pixels = new int[lum.length];
		for (int i = 0; i < lum.length; i++)
			pixels[i] = 0xff000000 | (lum[i] & 0xff) * 0x010101;
		return Bitmap.createBitmap(pixels, pScene.width, pScene.height, Bitmap.Config.ARGB_8888);
	}

	/** A touch that moves from one point to another in steps, then lifts. */
	static void drag(View pView, float pX0, float pY0, float pX1, float pY1) {
		long time = SystemClock.uptimeMillis();
		pView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pX0, pY0, 0));
		// MOVEs come 20 ms apart along the straight line. A drag from x 100 to 300 passes 120, 140
		// and so on to 300, and UP follows 20 ms after the last move.
		for (int step = 1; step <= 10; step++)
			pView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * step, MotionEvent.ACTION_MOVE, pX0 + (pX1 - pX0) * step / 10,
					pY0 + (pY1 - pY0) * step / 10, 0));
		pView.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, pX1, pY1, 0));
	}
}
