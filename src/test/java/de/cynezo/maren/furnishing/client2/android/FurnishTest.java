/*
 * Tests furnishing end to end through AppDriver. The Furnish menu button enters place mode, and
 * after a still picture or a gallery image showing the marker the box can be moved, lifted, turned
 * and resized, with the ruler reporting each change. Screenshots are written to the model folder,
 * watermarked and shared through a chooser, and none is kept or announced when that folder cannot
 * be written. MeasureTest supplies the still picture, ruler and size-editing helpers.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.melvitor.labs.markerDetect.MarkerScene;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FurnishTest {

	static AppDriver furnish() throws Exception {
		AppDriver app = new AppDriver(false);
		app.activity.findViewById(R.id.menuButtonFurnish).performClick();
		// The click's work is posted, so the mode is checked only after idling.
		app.idle();
		assertEquals(GestureView.Mode.PLACE, Views._gestureView._mode);
		return app;
	}

	@Test
	public void aStillPictureLetsTheBoxBeMovedAndTurned() throws Exception {
		AppDriver app = furnish();
		MeasureTest.takeStillPicture(app);
		GestureView gestureView = Views._gestureView;
		assertEquals(View.VISIBLE, gestureView._rotateButton.getVisibility());
		View moveX = app.activity.findViewById(R.id.moveXButton);
		assertEquals(View.VISIBLE, moveX.getVisibility());

		FurnitureModel model = Views._modelView._model;
		float[] before = model.getLocalTranslation();
		moveX.performClick();
		// A 200 pixel drag to the right along x must move the box by more than 50 and show that
		// distance on the ruler exactly.
		AppDriver.drag(gestureView, 100, 300, 300, 300);
		app.idle();
		assertNotEquals(before[0], model.getLocalTranslation()[0], 50);
		assertEquals(gestureView._rulerDist, MeasureTest.rulerValue(), 0);
		assertTrue(gestureView._rulerDist > 50);
		// the ruler shows how far the box went up
		float height = model.getLocalTranslation()[1];
		app.activity.findViewById(R.id.moveYButton).performClick();
		AppDriver.drag(gestureView, 100, 300, 200, 300);
		app.idle();
		assertTrue(model.getLocalTranslation()[1] > height + 50);
		assertEquals(model.getLocalTranslation()[1] - height, MeasureTest.rulerValue(), 0.01);

		gestureView._rotateButton.performClick();
		// Dragging right to left turns the box below -50, and the ruler shows that angle itself.
		AppDriver.drag(gestureView, 300, 300, 100, 300);
		app.idle();
		float angle = model.getLocalYRotation()[0];
		assertTrue(angle < -50);
		assertEquals(angle, MeasureTest.rulerValue(), 0);

		// Edit, in inches, resizes the box in place
		float[] place = model.getLocalTranslation();
		gestureView._editButton.performClick();
		MeasureTest.editSize(app, "20", "16", "12");
		// 20, 16 and 12 inches at 25.4 mm each give 508, 406.4 and 304.8.
		assertArrayEquals(new float[] { 508, 406.4f, 304.8f }, Views._modelView.getModelSize(), 0.01f);
		assertArrayEquals(place, model.getLocalTranslation(), 0);
		assertEquals(angle, model.getLocalYRotation()[0], 0);
	}

	/** The user picks a gallery image for placing. */
	static void pickImage(AppDriver pApp, Bitmap pImage) throws Exception {
		Views._gestureView._toggleStillButton.performClick();
		// The toggle starts a pick activity for result, and the test answers it itself. It serves
		// the JPEG from a content URI through the shadow content resolver and returns RESULT_OK
		// with that URI.
		Intent pick = shadowOf(pApp.activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/1");
		shadowOf(pApp.activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(AppDriver.jpeg(pImage)));
		shadowOf(pApp.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		pApp.idle();
	}

	@Test
	public void aGalleryImageIsPlacedIntoWhenItShowsTheMarker() throws Exception {
		AppDriver app = furnish();
		// This 800 by 600 picture looks at the marker from almost straight above, so the marker is
		// found and the still mode is entered with its controls.
		pickImage(app, AppDriver.image(AppDriver.scene(new double[] { -20, 30, 700 }, 800, 600)));
		assertTrue(!Views._gestureView._previewMode);
		assertEquals(View.VISIBLE, Views._gestureView._rotateButton.getVisibility());

		// back to the preview, and another image
		app.activity.onBackPressed();
		// From 3000 to the side the marker is small and seen at a grazing angle. The app stays in
		// preview and asks for another image.
		pickImage(app, AppDriver.image(AppDriver.scene(new double[] { 3000, 30, 700 }, 800, 600)));
		assertTrue(Views._gestureView._previewMode);
		AlertDialog anotherImage = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.activity.getString(R.string.stillImageMarkerNotFoundDialog), shadowOf(anotherImage).getMessage().toString());
	}

	@Test
	public void screenshotsAreWatermarkedAndShared() throws Exception {
		AppDriver app = furnish();
		MeasureTest.takeStillPicture(app);
		Views._gestureView._screenshotButton.performClick();
		File screenshot = Views._modelView._screenShotFile;
		assertEquals(app.activity.getSaveLoadModelVolumesDir(), screenshot.getParentFile());
		byte[] jpeg = java.nio.file.Files.readAllBytes(screenshot.toPath());
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// without an orientation reading the screenshot is the picture the right way up
		assertEquals(AppDriver.PICTURE_WIDTH, image.getWidth());
		// This position must match the still picture MeasureTest.takeStillPicture delivers, or the
		// samples below miss the marker.
		MarkerScene picture = AppDriver.scene(new double[] { 10, -40, 600 }, AppDriver.PICTURE_WIDTH, AppDriver.PICTURE_HEIGHT);
		float quarter = ModelView.getMarkerDimension() / 4f;
		// A quarter side above the centre lies the light top hole. A quarter below, at x = 0, is
		// black, between the two bottom holes.
		double[] topHole = picture.project(new double[] { 0, quarter, 0 }), bottomBlack = picture.project(new double[] { 0, -quarter, 0 });
		// The two must differ by more than 100 in red, which leaves room for JPEG loss and
		// anything drawn over them.
		assertTrue(Color.red(image.getPixel((int) topHole[0], (int) topHole[1])) > Color.red(image.getPixel((int) bottomBlack[0],
				(int) bottomBlack[1])) + 100);
		// Both samples lie on a row 60 above the bottom: x 80 inside the watermark, x 240 outside
		// it.
		int y = image.getHeight() - 60;
		// the watermark lightens the picture's bottom left corner
		assertTrue(Color.red(image.getPixel(80, y)) > Color.red(image.getPixel(240, y)) + 5);

		Views._gestureView._shareButton.performClick();
		Intent chooser = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(Views._modelView._screenShotFile.getPath(), shared.getPath());
		assertTrue(Views._modelView._screenShotFile.exists());

		// with no folder to write into, no screenshot is announced or kept
		File folder = app.activity.getSaveLoadModelVolumesDir();
		// The folder is emptied and deleted, since File.delete removes only an empty directory. It
		// is then replaced by a plain file of the same name, so no screenshot can be written into
		// it.
		for (File file : folder.listFiles())
			file.delete();
		folder.delete();
		assertTrue(folder.createNewFile());
		ShadowLog.setLoggable(MainActivity._LOG_TAG, Log.ERROR);
		File last = Views._modelView._screenShotFile;
		int broadcasts = shadowOf(app.activity).getBroadcastIntents().size();
		Views._gestureView._screenshotButton.performClick();
		assertEquals(last, Views._modelView._screenShotFile);
		assertEquals(broadcasts, shadowOf(app.activity).getBroadcastIntents().size());
	}
}
