/*
 * Takes a still picture of a synthetic marker and measures a box on it in two ways: by dragging
 * faces in face gesture mode, and by placing points for the five-point computation.
 * takeStillPicture is the shared start. A preview frame with the marker enables the happy smiley,
 * its click asks for a picture, and that picture is the same scene at picture resolution. The
 * helpers read the ruler's private value and a status text, fill the size dialog, convert picture
 * pixels to view coordinates for drags, and build the box vertices whose projections become drag
 * targets. Sizes are checked in millimetres through ModelView.getModelSize.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvitor.labs.markerDetect.MarkerScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureTest {

	/** Preview with the marker, a tap on the happy smiley, and the camera's picture. */
	static void takeStillPicture(AppDriver pApp) throws Exception {
		// Preview and picture use the same pose, so the marker the preview found is also in the
		// picture.
		pApp.preview(AppDriver.scene(new double[] { 10, -40, 600 }, AppDriver.PREVIEW_WIDTH, AppDriver.PREVIEW_HEIGHT).nv21());
		Views._gestureView._happySmiley.performClick();
		pApp.picture(AppDriver.image(AppDriver.scene(new double[] { 10, -40, 600 }, AppDriver.PICTURE_WIDTH, AppDriver.PICTURE_HEIGHT)));
	}

	static float rulerValue() throws Exception {
		// The ruler keeps its shown value private, so it is read by reflection; after a face drag
		// it must equal the model width.
		Field value = RulerView.class.getDeclaredField("_value");
		value.setAccessible(true);
		return value.getFloat(Views._rulerView);
	}

	@Test
	public void measuresByFaces() throws Exception {
		// The preference is stored before the activity is built, so the new activity starts in
		// face mode.
		AppDriver.preference(R.string.interactionModePreferencesKey, true);
		AppDriver app = new AppDriver(false);
		takeStillPicture(app);
		GestureView gestureView = Views._gestureView;
		assertTrue(!gestureView._previewMode);
		assertEquals(View.VISIBLE, gestureView._editButton.getVisibility());

		// the edit dialog, in inches as the locale's default
		gestureView._editButton.performClick();
		// 20, 10 and 5 inches become 508, 254 and 127 mm at 25.4 mm per inch; the height status
		// shows 254 with no decimals.
		editSize(app, "20", "10", "5");
		assertArrayEquals(new float[] { 508, 254, 127 }, Views._modelView.getModelSize(), 0.01f);
		assertEquals("254", statusText(app, R.id.heightStatus));
		// the edited box is unsaved
		app.activity.onBackPressed();
		AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.activity.getString(R.string.cancelCaptureDialogMsgDefault), shadowOf(cancel).getMessage().toString());
		// The negative button keeps the capture, so the face edit below still applies to the same
		// box.
		cancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// the right side, seen from the front, lengthens the box along x
		float width = Views._modelView.getModelSize()[0];
		// Selecting the right face and dragging 200 view pixels to the right, from x 100 to 300,
		// must grow the width by more than 100 mm. The status shows the new width rounded by %.0f,
		// and the ruler holds the same value.
		app.activity.findViewById(R.id.rightButton).performClick();
		AppDriver.drag(gestureView, 100, 300, 300, 300);
		app.idle();
		float newWidth = Views._modelView.getModelSize()[0];
		assertTrue(newWidth > width + 100);
		assertEquals(String.format("%.0f", newWidth), statusText(app, R.id.widthStatus));
		assertEquals(newWidth, rulerValue(), 0.01);
	}

	static String statusText(AppDriver pApp, int pStatusId) {
		// Each status view holds its text in a child tagged with the textTag string; that child is
		// found by its tag and its text returned.
		return ((TextView) pApp.activity.findViewById(pStatusId).findViewWithTag(pApp.activity.getString(R.string.textTag))).getText().toString();
	}

	/** Types length, height and width into the open edit dialog and confirms. */
	static void editSize(AppDriver pApp, String... pSize) throws Exception {
		// Fields are filled in the order length, height, width, so pSize needs at least three
		// entries. After the positive click, idle lets the new size reach the model before callers
		// read it.
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		int[] fields = { R.id.editVolumeLengthEditText, R.id.editVolumeHeightEditText, R.id.editVolumeWidthEditText };
		for (int i = 0; i < 3; i++)
			((EditText) edit.findViewById(fields[i])).setText(pSize[i]);
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pApp.idle();
	}

	/** Drags the point under pFrom, in picture pixels, to pTo; a negative pTo drops it on the trash can. */
	static void dragPoint(double[] pFrom, double[] pTo) {
		// Drags are given in picture pixels and dispatched in view pixels, scaled by preview width
		// over picture width. A null pTo ends at the fixed view point (700, 240), which is not
		// scaled and which the tests use as the trash can.
		float scale = AppDriver.PREVIEW_WIDTH / (float) AppDriver.PICTURE_WIDTH;
		AppDriver.drag(Views._measureGestureView, (float) pFrom[0] * scale, (float) pFrom[1] * scale,
				pTo == null ? 700 : (float) pTo[0] * scale, pTo == null ? 240 : (float) pTo[1] * scale);
	}

	/** Vertex i of a box with the marker on its top, in the order of FivePointsMethod. */
	static double[] vertex(int pI, double pSx, double pSy, double pSz, double pAngle, double pBottomZ) {
		// Indices 0 to 3 form the top face and 4 to 7 the bottom. i % 4 walks the corners (-x,+y),
		// (+x,+y), (+x,-y), (-x,-y) at half the sizes, and each corner is then rotated by pAngle
		// about z. For example, i 1 with sizes 160 and angle 0 gives (80, 80, pBottomZ + 160).
		double x = (pI % 4 == 1 || pI % 4 == 2 ? 0.5 : -0.5) * pSx, y = (pI % 4 < 2 ? 0.5 : -0.5) * pSy;
		return new double[] { x * Math.cos(pAngle) - y * Math.sin(pAngle), x * Math.sin(pAngle) + y * Math.cos(pAngle),
				pI < 4 ? pBottomZ + pSz : pBottomZ };
	}

	@Test
	public void measuresByFivePoints() throws Exception {
		AppDriver app = new AppDriver(false);
		takeStillPicture(app);
		assertEquals(View.VISIBLE, Views._measureGestureView.getVisibility());
		// The top button matches the vertex layout, which puts the marker on the box's top face.
		ShadowDialog.getLatestDialog().findViewById(R.id.markerDialogButtonTop).performClick();

		MarkerScene picture = AppDriver.scene(new double[] { 10, -40, 600 }, AppDriver.PICTURE_WIDTH, AppDriver.PICTURE_HEIGHT);
		double[][] from = new double[6][], to = new double[6][];
		for (int i = 0; i < 6; i++) {
			// the app starts with a marker-sized cube on the marker
			from[i] = picture.project(vertex(i, 160, 160, 160, 0, 0));
			// The target box is 300 by 200 by 150, turned 20 degrees, with its bottom at -150 so
			// that its top lies at z 0 with the marker.
			to[i] = picture.project(vertex(i, 300, 200, 150, Math.toRadians(20), -150));
		}
		View compute = app.activity.findViewById(R.id.computeButton);
		// while a point is held, the magnifier shows it a sixth of the view's height above itself
		float scale = AppDriver.PREVIEW_WIDTH / (float) AppDriver.PICTURE_WIDTH, x = 400, y = 400;
		View gestures = Views._measureGestureView;
		// Point 0 is moved by hand-made events so the magnifier can be checked mid-drag: down on
		// its view position, then a move to (400, 400).
		gestures.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) from[0][0] * scale, (float) from[0][1] * scale, 0));
		gestures.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y, 0));
		Bitmap screen = Bitmap.createBitmap(AppDriver.PREVIEW_WIDTH, AppDriver.PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888);
		Views._boxPointsView.draw(new Canvas(screen));
		// The points view is drawn into a bitmap of preview size; with y at 400 and a preview
		// height H, the cyan point must appear at y 400 - H/6.
		assertEquals(Color.CYAN, screen.getPixel((int) x, (int) y - AppDriver.PREVIEW_HEIGHT / 6));
		for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			gestures.dispatchTouchEvent(MotionEvent.obtain(0, 40, action, (float) to[0][0] * scale, (float) to[0][1] * scale, 0));
		// With points 0 to 4 placed there are five, which enables compute.
		for (int i = 1; i < 5; i++)
			dragPoint(from[i], to[i]);
		assertTrue(compute.isEnabled());
		// a point dropped on the trash can is no longer selected
		dragPoint(to[0], null);
		assertTrue(!compute.isEnabled());
		// Point 0 is placed again and point 5 is added before computing.
		dragPoint(from[0], to[0]);
		dragPoint(from[5], to[5]);

		compute.performClick();
		String computed = app.activity.getString(R.string.helpTextFpmComputed);
		// The result arrives later. The loop waits up to 200 rounds of 50 ms, about ten seconds,
		// for the computed help text, sleeping to give other threads time and idling the main
		// looper to run what they post.
		for (int wait = 0; wait < 200 && !computed.equals(Views._helpTextView.getText().toString()); wait++) {
			Thread.sleep(50);
			app.idle();
		}
		// length along x, height along y and width along z of the model
		assertArrayEquals(new float[] { 300, 150, 200 }, Views._modelView.getModelSize(), 15);

		// Setting only the height to 4 inches gives 101.6 mm, 4 × 25.4, checked to within half a
		// millimetre.
		Views._measureGestureView.findViewById(R.id.editButton).performClick();
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.editVolumeHeightEditText)).setText("4");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.idle();
		assertEquals(101.6f, Views._modelView.getModelSize()[1], 0.5f);
	}
}
