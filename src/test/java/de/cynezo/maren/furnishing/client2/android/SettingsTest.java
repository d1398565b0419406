/*
 * Exercises the settings pages: camera calibration from marker pictures and its reset, the choice
 * of face gestures, and the marker size with its units. settings opens the menu's settings dialog
 * and then one of its pages, returning that page's dialog. field reads private state by
 * reflection. Results are checked in the default shared preferences and in the static views, and
 * each test starts from a new AppDriver.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/** Opens a page of the settings by its button. */
	static Dialog settings(AppDriver pApp, int pButtonId) throws Exception {
		// Each click opens a new dialog, and idle lets it show before getLatestDialog picks it.
		pApp.activity.findViewById(R.id.menuButtonSettings).performClick();
		pApp.idle();
		ShadowDialog.getLatestDialog().findViewById(pButtonId).performClick();
		pApp.idle();
		return ShadowDialog.getLatestDialog();
	}

	static Object field(Object pObject, String pName) throws Exception {
		// getDeclaredField on the run-time class sees only fields declared on that exact class,
		// not inherited ones.
		Field field = pObject.getClass().getDeclaredField(pName);
		field.setAccessible(true);
		return field.get(pObject);
	}

	@Test
	public void calibratesWithPicturesOfTheMarkerAndResets() throws Exception {
		AppDriver app = new AppDriver(false);
		settings(app, R.id.calibrateCameraButton).findViewById(R.id.calibrationButtonStart).performClick();
		app.idle();
		assertEquals(GestureView.Mode.CALIBRATE, Views._gestureView._mode);
		// Four marker poses at the same depth, shifted in different directions, give the
		// calibration different views.
		double[][] positions = { { 50, -40, 600 }, { -50, 40, 600 }, { 40, 50, 600 }, { -40, -50, 600 } };
		for (int i = 0; i < positions.length; i++) {
			if (i > 0)
				SaveAndTextureTest.clickPositive(app); // the progress dialog: next picture
			app.preview(AppDriver.scene(positions[i], AppDriver.PREVIEW_WIDTH, AppDriver.PREVIEW_HEIGHT).nv21());
			// Each round is a preview frame, a click on the happy smiley and then the picture, as
			// for a measurement.
			Views._gestureView._happySmiley.performClick();
			app.picture(AppDriver.image(AppDriver.scene(positions[i], AppDriver.PICTURE_WIDTH, AppDriver.PICTURE_HEIGHT)));
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.activity);
		String widthKey = app.activity.getString(R.string.intrinsicsWidthPreferencesKey);
		// Calibration stores the picture width it used, here exactly PICTURE_WIDTH.
		assertEquals(AppDriver.PICTURE_WIDTH, preferences.getInt(widthKey, 0));
		// Key suffix 02 is read as row 0, column 2 of the intrinsics, the principal point's x,
		// which must lie within 40 pixels of the picture's centre.
		double cx = Double.parseDouble(preferences.getString(app.activity.getString(R.string.intrinsicsValuePreferencesKey) + "02", "0"));
		assertEquals(AppDriver.PICTURE_WIDTH / 2, cx, 40);
		AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.activity.getString(R.string.calibrationSuccessMessage), shadowOf(message).getMessage().toString());
		assertEquals(GestureView.Mode.CAPTURE, Views._gestureView._mode);

		// Reset asks for confirmation; after the positive answer the stored width key is gone.
		settings(app, R.id.calibrateCameraButton).findViewById(R.id.calibrationButtonReset).performClick();
		app.idle();
		SaveAndTextureTest.clickPositive(app);
		assertFalse(preferences.contains(widthKey));
	}

	@Test
	public void faceBasedGesturesAreStoredAndUsedForTheNextMeasurement() throws Exception {
		AppDriver app = new AppDriver(false);
		// The face button stores the interaction mode as true at once, with no confirmation.
		settings(app, R.id.changeGestureModeButton).findViewById(R.id.gestureFaceButton).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity).getBoolean(
				app.activity.getString(R.string.interactionModePreferencesKey), false));
		MeasureTest.takeStillPicture(app);
		// The next picture uses that choice: the point gesture view is hidden and the face buttons
		// are shown.
		assertEquals(View.GONE, Views._measureGestureView.getVisibility());
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.rightButton).getVisibility());
	}

	static void setMarker(AppDriver pApp, String pSize, int pUnitsPosition) throws Exception {
		// On the marker-size page the size is typed, the unit is chosen by spinner position, and
		// then the dialog is confirmed.
		AlertDialog marker = (AlertDialog) settings(pApp, R.id.changeMarkerSizeButton);
		((EditText) marker.findViewById(R.id.markerDimensionEditText)).setText(pSize);
		((Spinner) marker.findViewById(R.id.unitsSpinner)).setSelection(pUnitsPosition);
		SaveAndTextureTest.clickPositive(pApp);
	}

	@Test
	public void theMarkerSizeSetsTheBoxMarkerPointsAndUnits() throws Exception {
		AppDriver app = new AppDriver(false);
		// Spinner positions come from integer resources rather than fixed indexes.
		int metric = app.activity.getResources().getInteger(R.integer.unitsListViewItemsMetricPos);
		setMarker(app, "200", metric);
		// A 200 mm marker resets the box to a 200 mm cube, and the marker's world point 1 sits at
		// half the size, (100, 100).
		assertArrayEquals(new float[] { 200, 200, 200 }, Views._modelView.getModelSize(), 0);
		double[][] markerPoints = (double[][]) field(Views._cameraView._cameraPreviewCallback, "_markerPointsWorld");
		assertArrayEquals(new double[] { 100, 100 }, markerPoints[1], 0);
		assertEquals(app.activity.getString(R.string.rulerDimensionTextMetric), field(Views._rulerView, "_dimensionText"));

		setMarker(app, "8", app.activity.getResources().getInteger(R.integer.unitsListViewItemsEnglishPos));
		// 8 inches is 203.2 mm, expected as 203.
		assertEquals(203, ModelView.getMarkerDimension());
		assertEquals(app.activity.getString(R.string.rulerDimensionTextEnglish), field(Views._rulerView, "_dimensionText"));

		// an empty size is refused
		setMarker(app, "", metric);
		// Choosing metric with an empty size changes nothing: the dimension stays 203 and the
		// ruler stays in English units.
		assertEquals(203, ModelView.getMarkerDimension());
		assertFalse(Views._rulerView._metricUnits);
	}
}
