/*
 * Tests the library dialog. Two box files are written into the app's model folder in the layout
 * the loader reads, and the library is opened from the menu. One box is then either loaded,
 * checking its name, size and texture count, or deleted, checking that the file and its list entry
 * are gone. Each file holds three size floats, a length-prefixed PNG and a texture count, then per
 * texture a face name and another length-prefixed PNG.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.graphics.Bitmap;
import android.widget.ListView;

import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

	static void writeImage(DataOutputStream pOut) throws Exception {
		// An empty 8 by 8 PNG. Its byte length goes first so that the reader knows where the image
		// ends.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		pOut.writeInt(png.size());
		png.writeTo(pOut);
	}

	/** Two saved boxes, the second with a texture on its north face, and the opened library. */
	static ListView openLibrary(AppDriver pApp) throws Exception {
		File dir = pApp.activity.getSaveLoadModelVolumesDir();
		String extension = pApp.activity.getString(R.string.modelVolumeFileExtension);
		for (int i = 0; i < 2; i++) {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "box" + i + extension)));
			out.writeFloat(300 + i);
			out.writeFloat(200);
			out.writeFloat(100);
			writeImage(out);
			// Texture count: box0 has none and box1 has one.
			out.writeInt(i);
			if (i == 1) {
				out.writeUTF("NORTH");
				writeImage(out);
			}
			out.close();
		}
		pApp.activity.findViewById(R.id.menuButtonLibrary).performClick();
		pApp.idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.fileListView);
		// Makes the list create its item views, which getChildAt and item clicks need.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void loadsASavedBoxWithItsSizeAndTextures() throws Exception {
		AppDriver app = new AppDriver(false);
		ListView list = openLibrary(app);
		assertEquals(2, list.getAdapter().getCount());
		// The test expects position 1 to be box1.
		shadowOf(list).performItemClick(1);
		// Loading is waited for by polling, up to 100 times every 20 ms, idling each time.
		for (int wait = 0; wait < 100 && !"box1".equals(Views._modelView._model._saveFileName); wait++) {
			Thread.sleep(20);
			app.idle();
		}
		assertEquals("box1", Views._modelView._model._saveFileName);
		// 301 is 300 + i for box1.
		assertArrayEquals(new float[] { 301, 200, 100 }, Views._modelView.getModelSize(), 0.01f);
		assertEquals(1, ((WireFrameBox) Views._modelView._model).getTextures().size());
	}

	@Test
	public void deletesASavedBox() throws Exception {
		AppDriver app = new AppDriver(false);
		ListView list = openLibrary(app);
		list.getChildAt(0).findViewById(R.id.fileDeleteButton).performClick();
		SaveAndTextureTest.clickPositive(app);
		assertFalse(new File(app.activity.getSaveLoadModelVolumesDir(), "box0" + app.activity.getString(R.string.modelVolumeFileExtension)).exists());
		assertEquals(1, list.getAdapter().getCount());
		assertNull(((WireFrameBox) Views._modelView._model).getTextures());
	}
}
