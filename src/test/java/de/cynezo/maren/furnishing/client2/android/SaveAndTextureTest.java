/*
 * Saves a measured box to a model file and then adds textures to it, checking the file's layout
 * with imageLengths. The save path runs through dialogs, each confirmed by clickPositive. The
 * second save reuses the same name and so needs an overwrite confirmation. imageLengths is also
 * used by PagesTest to read converted files.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAndTextureTest {

	/** Clicks the latest dialog's positive button and runs what that queues. */
	static void clickPositive(AppDriver pApp) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pApp.idle();
	}

	/** @return the lengths of the thumbnail and of each texture image in a model file */
	static int[] imageLengths(File pFile, float[] pSize) throws Exception {
		// The layout read is: three floats of size into pSize, an int thumbnail length and its
		// bytes, an int texture count, then for each texture a UTF name, an int length and its
		// bytes. For example, a file with no thumbnail and no textures yields {0}.
		DataInputStream in = new DataInputStream(new FileInputStream(pFile));
		try {
			for (int i = 0; i < 3; i++)
				pSize[i] = in.readFloat();
			int thumbnail = in.readInt();
			in.skipBytes(thumbnail);
			int[] lengths = new int[1 + in.readInt()];
			lengths[0] = thumbnail;
			for (int i = 1; i < lengths.length; i++) {
				in.readUTF();
				lengths[i] = in.readInt();
				in.skipBytes(lengths[i]);
			}
			return lengths;
		} finally {
			in.close();
		}
	}

	@Test
	public void savesTheBoxThenItsTextures() throws Exception {
		AppDriver.preference(R.string.interactionModePreferencesKey, true);
		AppDriver app = new AppDriver(false);
		MeasureTest.takeStillPicture(app);
		Views._gestureView._saveModelButton.performClick();
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.saveFileName)).setText("shelf");
		clickPositive(app);

		File file = new File(app.activity.getSaveLoadModelVolumesDir(), "shelf" + app.activity.getString(R.string.modelVolumeFileExtension));
		float[] size = new float[3];
		int[] images = imageLengths(file, size);
		assertArrayEquals(Views._modelView.getModelSize(), size, 0);
		assertEquals(1, images.length);
		// Before texturing only the thumbnail exists, and it must not be empty.
		assertTrue(images[0] > 0);
		assertTrue(Views._modelView._model._saved);

		// texturing, offered after saving
		clickPositive(app);
		// The positive answer to the texturing offer switches the gesture mode to TEXTURE.
		assertEquals(GestureView.Mode.TEXTURE, Views._gestureView._mode);
		MeasureTest.takeStillPicture(app);
		Views._gestureView._saveModelButton.performClick();
		// The save dialog is confirmed without typing a name, and the next dialog reports that the
		// name is taken.
		clickPositive(app);
		// the name is taken: overwrite
		clickPositive(app);
		images = imageLengths(file, size);
		// Now at least one texture follows the thumbnail, and every image has bytes.
		assertTrue(images.length > 1);
		for (int length : images)
			assertTrue(length > 0);
	}
}
