/*
 * Covers smaller interactions: resetting the box by double tap, the question on back with unsaved
 * changes, adjusting the detection threshold by long press, and the sliding menu's handle. touch
 * and tap send raw motion events stamped with the current uptime. changedBox prepares a still
 * picture in face mode with a widened box for the first two tests. Timing comes from idleFor on
 * the main looper's shadow, which advances the clock the gesture detectors read.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvitor.labs.markerDetect.MarkerScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallJobsTest {

	static void touch(View pView, int pAction, float pX, float pY) {
		// Down time and event time are both now, so the spacing between events comes only from
		// looper time advanced between calls.
		long now = SystemClock.uptimeMillis();
		pView.dispatchTouchEvent(MotionEvent.obtain(now, now, pAction, pX, pY, 0));
	}

	static void tap(View pView, float pX, float pY) {
		touch(pView, MotionEvent.ACTION_DOWN, pX, pY);
		touch(pView, MotionEvent.ACTION_UP, pX, pY);
	}

	/** A still picture in face mode, and the box made wider. */
	static AppDriver changedBox() throws Exception {
		AppDriver.preference(R.string.interactionModePreferencesKey, true);
		AppDriver app = new AppDriver(false);
		MeasureTest.takeStillPicture(app);
		app.activity.findViewById(R.id.rightButton).performClick();
		// Selecting the right face and dragging from x 100 to 300 widens the box, so it differs
		// from the marker cube and counts as unsaved.
		AppDriver.drag(Views._gestureView, 100, 300, 300, 300);
		app.idle();
		return app;
	}

	@Test
	public void doubleTapResetsTheBox() throws Exception {
		AppDriver app = changedBox();
		tap(Views._gestureView, 200, 200);
		// 100 ms between taps is within the platform's double-tap timeout, so the second tap
		// completes a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		tap(Views._gestureView, 200, 200);
		app.idle();
		// The double tap asks before resetting; after confirming, the box is a cube with the
		// marker's edge length.
		SaveAndTextureTest.clickPositive(app);
		float marker = ModelView.getMarkerDimension();
		assertArrayEquals(new float[] { marker, marker, marker }, Views._modelView.getModelSize(), 0);
	}

	@Test
	public void backWithUnsavedChangesAsksFirst() throws Exception {
		AppDriver app = changedBox();
		app.activity.onBackPressed();
		app.idle();
		AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.activity.getString(R.string.cancelCaptureDialogMsgDefault), shadowOf(cancel).getMessage().toString());
		// Confirming discards the changes and returns to preview mode.
		SaveAndTextureTest.clickPositive(app);
		assertEquals(true, Views._gestureView._previewMode);
	}

	@Test
	public void longPressOnTheMarkersEdgeAdjustsTheThreshold() throws Exception {
		AppDriver app = new AppDriver(false);
		MarkerScene scene = AppDriver.scene(new double[] { 20, -30, 600 }, AppDriver.PREVIEW_WIDTH, AppDriver.PREVIEW_HEIGHT);
		// a pale marker, which the default threshold misses
		byte[] frame = scene.nv21(140, 220);
		app.preview(frame);
		// No pose is found with the default threshold.
		assertNull(Views._modelView.getCameraXYZ());

		double[] corner = scene.projectedCorners()[0];
		touch(Views._gestureView, MotionEvent.ACTION_DOWN, (float) corner[0], (float) corner[1]);
		// Holding for one second on the first projected corner exceeds the long-press timeout, so
		// the press lands on the marker's edge.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		touch(Views._gestureView, MotionEvent.ACTION_UP, (float) corner[0], (float) corner[1]);
		// Two frames follow before the pose is checked; with the adjusted threshold, the same pale
		// frame is now detected.
		app.preview(frame);
		app.preview(frame);
		assertNotNull(Views._modelView.getCameraXYZ());
	}

	@Test
	public void tappingTheHandleOpensAndClosesTheMenu() throws Exception {
		AppDriver app = new AppDriver(false);
		View menu = app.activity.findViewById(R.id.sliding_out_view_contents);
		View handle = app.activity.findViewById(R.id.sliding_out_view_handle);
		// Two seconds of looper time pass before each check, letting timed changes to the menu
		// finish; at the start the menu must be closed.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, menu.getVisibility());
		// Each tap at (10, 200) on the handle toggles the menu.
		tap(handle, 10, 200);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, menu.getVisibility());
		tap(handle, 10, 200);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, menu.getVisibility());
	}
}
