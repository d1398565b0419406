/*
 * Drives the main activity under Robolectric with native graphics, feeds it synthetic camera
 * frames built by MarkerScene, and checks what the live preview shows. AppDriver builds the
 * activity and its surfaces, and preview delivers one frame. The tests then read the resulting
 * state through the static views held in Views. Two helpers reach by reflection into ModelView's
 * private GL thread and EGL context, so the lifecycle test can see which thread and context are
 * current. Both read the current Views._modelView, so they work only after AppDriver has built the
 * activity.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;

import com.melvitor.labs.markerDetect.MarkerScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePreviewTest {

	@Test
	public void aFrameWithTheMarkerShowsTheHappySmileyAndItsOutline() throws Exception {
		AppDriver app = new AppDriver(false);
		// a see-through chooser pauses and resumes the activity without stopping it
		app.controller.pause().resume();
		// The scene is built at preview resolution from the three given coordinates; the same
		// scene object later gives the expected corner, so frame and expectation always agree.
		MarkerScene scene = AppDriver.scene(new double[] { 20, -30, 600 }, AppDriver.PREVIEW_WIDTH, AppDriver.PREVIEW_HEIGHT);
		app.preview(scene.nv21());

		GestureView gestureView = Views._gestureView;
		assertEquals(View.VISIBLE, gestureView._happySmiley.getVisibility());
		assertEquals(View.GONE, gestureView._sadSmiley.getVisibility());
		double[] corner = scene.projectedCorners()[0];
		// ORing in 0xff000000 forces full alpha, so the pixel under the first projected corner is
		// compared to opaque green whatever alpha the outline was drawn with.
		assertEquals(Color.GREEN, app.markerSurface.getPixel((int) Math.round(corner[0]), (int) Math.round(corner[1])) | 0xff000000);
		double[] camera = Views._modelView.getCameraXYZ();
		assertNotNull(camera);
		// Only a loose bound on the second coordinate is checked, with the scene set at 600.
		assertTrue(camera[1] > 500);
	}

	static Thread glThread() throws Exception {
		Field thread = ModelView.class.getDeclaredField("_glMessageThread");
		thread.setAccessible(true);
		return (Thread) thread.get(Views._modelView);
	}

	static Object eglContext() throws Exception {
		Field handler = ModelView.class.getDeclaredField("_glMessageHandler");
		handler.setAccessible(true);
		Field helper = GlMessageHandler.class.getDeclaredField("_eglHelper");
		helper.setAccessible(true);
		// The handler and its helper are read in turn; the helper's class is taken at run time, so
		// its field is found without naming its type.
		Object eglHelper = helper.get(handler.get(Views._modelView));
		Field context = eglHelper.getClass().getDeclaredField("_eglContext");
		context.setAccessible(true);
		return context.get(eglHelper);
	}

	@Test
	public void aStoppedActivityRunsOneGlThreadOnItsNewSurfaces() throws Exception {
		AppDriver app = new AppDriver(false);
		Thread first = glThread();
		// Stopping, not only pausing, must end the GL thread.
		app.controller.pause().stop();
		assertFalse(first.isAlive());
		app.controller.start().resume();
		// Resuming is not enough on its own: a new live thread is expected once the surfaces are
		// delivered again, and the old one must stay dead.
		app.surfaces();
		assertNotSame(first, glThread());
		assertTrue(glThread().isAlive());
		assertFalse(first.isAlive());

		// a context lost while the device slept is replaced, and the next frames use the new one
		Object lost = eglContext();
		((EGL10) EGLContext.getEGL()).eglDestroyContext(null, (EGLContext) lost);
		// The render after the loss must notice it and create a replacement; the second render
		// checks that the replacement is kept rather than rebuilt on every frame.
		Views._modelView.requestRender();
		app.idle();
		Object renewed = eglContext();
		assertNotSame(lost, renewed);
		Views._modelView.requestRender();
		app.idle();
		assertSame(renewed, eglContext());
	}

	@Test
	public void aFrameWithoutTheMarkerShowsTheSadSmileyWithItsHint() throws Exception {
		AppDriver app = new AppDriver(false);
		// An x of 3000 puts the marker far outside the frame, so nothing is detected.
		MarkerScene away = AppDriver.scene(new double[] { 3000, 0, 600 }, AppDriver.PREVIEW_WIDTH, AppDriver.PREVIEW_HEIGHT);
		app.preview(away.nv21());

		GestureView gestureView = Views._gestureView;
		assertEquals(View.VISIBLE, gestureView._sadSmiley.getVisibility());
		assertEquals(View.GONE, gestureView._happySmiley.getVisibility());
		// The click opens the hint dialog, which is shown only after idle has run the queued work.
		gestureView._sadSmiley.performClick();
		app.idle();
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(hint).getMessage().toString().startsWith("No marker found."));
	}
}
