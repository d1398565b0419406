/*
 * Renders one screenful of the running app into target/screen.png for viewing and asserts nothing.
 * The PNG is composed in the order the device would show it: the camera image, then the marker
 * outline surface, then the activity's view tree.
 */
package de.cynezo.maren.furnishing.client2.android;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.melvitor.labs.markerDetect.MarkerScene;

/**
 * Starts the app as README says: MainActivity under Robolectric, its surfaces created and one
 * camera frame with the marker delivered. The screen, the camera's picture under the window, is
 * written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver(false);
		MarkerScene scene = AppDriver.scene(new double[] { 20, -30, 600 }, AppDriver.PREVIEW_WIDTH, AppDriver.PREVIEW_HEIGHT);
		app.preview(scene.nv21());

		View window = app.activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the window must already be laid out; a zero
		// width or height would make createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// the surfaces lie under the window: the camera's picture and the marker's outline
		canvas.drawBitmap(AppDriver.image(scene), 0, 0, null);
		canvas.drawBitmap(app.markerSurface, 0, 0, null);
		// the window over them, less its opaque background
		View main = ((ViewGroup) app.activity.findViewById(android.R.id.content)).getChildAt(0);
		// Removing the root content view's background lets the two surfaces drawn before it show
		// through; otherwise the window would cover them.
		main.setBackground(null);
		main.draw(canvas);
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		// Quality 100 has no effect on lossless PNG; the file is overwritten on every run.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to " + file.getAbsolutePath());
	}
}
