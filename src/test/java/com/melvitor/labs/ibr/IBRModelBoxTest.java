/*
 * Tests that IBRModelBox cuts one texture per visible box face out of a camera image. The image is
 * ray-cast from a MarkerScene. Each face gets a colour coding its outward normal, darker on the
 * lower half of the side faces, so samples near the bottom and top of each returned texture show
 * both which face it came from and that it is the right way up.
 */
package com.melvitor.labs.ibr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.melvitor.labs.markerDetect.MarkerScene;

@RunWith(RobolectricTestRunner.class)
public class IBRModelBoxTest {
	// an axis-aligned box standing on the marker plane
	static final double[] MIN = { -150, -100, 0 }, MAX = { 150, 100, 120 };

	/** The colour of a face by its outward normal: its axis picks the channel, its side the value. */
	static int[] color(double[] normal, boolean upperHalf) {
		// For example the normal (0, -1, 0) gives (0, 120, 0), and (0, 60, 0) on the lower half.
		int[] rgb = new int[3];
		for (int axis = 0; axis < 3; axis++)
			if (Math.abs(normal[axis]) > 0.5)
				rgb[axis] = normal[axis] > 0 ? 250 : 120;
		if (!upperHalf)
			for (int c = 0; c < 3; c++)
				rgb[c] /= 2;
		return rgb;
	}

	/** Renders the box, each face in its colour, the lower half of the side faces darker. */
	static Texture render(MarkerScene scene) {
		int w = MarkerScene.WIDTH, h = MarkerScene.HEIGHT;
		byte[] rgb = new byte[w * h * Texture.BytesPerPixel];
		for (int v = 0; v < h; v++)
			for (int u = 0; u < w; u++) {
				double[] d = scene.ray(u, v);
				double near = Double.NEGATIVE_INFINITY, far = Double.POSITIVE_INFINITY;
				double[] normal = new double[3];
				// Slab test: s1 and s2 are where the ray crosses this axis's two box planes. The
				// latest entry gives near and the face hit, whose normal points against the side
				// crossed first. The earliest exit gives far.
				for (int a = 0; a < 3; a++) {
					double s1 = (MIN[a] - scene.camera[a]) / d[a], s2 = (MAX[a] - scene.camera[a]) / d[a];
					if (Math.min(s1, s2) > near) {
						near = Math.min(s1, s2);
						normal = new double[3];
						normal[a] = s1 < s2 ? -1 : 1;
					}
					far = Math.min(far, Math.max(s1, s2));
				}
				if (near > far)
					continue;
				// The lower half is a side face below z = 60, half the box height of 120.
				int[] c = color(normal, scene.camera[2] + near * d[2] > 60 || normal[2] != 0);
				for (int k = 0; k < 3; k++)
					rgb[(v * w + u) * 3 + k] = (byte) c[k];
			}
		return new Texture(rgb, w, h, 0);
	}

	@Test
	public void texturesTheVisibleFacesFromTheirPixels() {
		double[][] vertices = new double[8][];
		for (int i = 0; i < 8; i++) {
			// top face clockwise seen from above, then the bottom under it
			double x = (i % 4 == 1 || i % 4 == 2) ? MAX[0] : MIN[0];
			double y = (i % 4 < 2) ? MAX[1] : MIN[1];
			vertices[i] = new double[] { x, y, i < 4 ? MAX[2] : MIN[2] };
		}
		MarkerScene scene = new MarkerScene(new double[] { 400, -500, 600 }, new double[] { 0, 0, 60 }, 160);
		IBRModelBox ibr = new IBRModelBox(vertices, MarkerScene.K);
		Texture[] textures = ibr.processNewImage(render(scene), scene.R, scene.t);

		// the camera sees the top and two sides
		assertEquals(3, textures.length);
		Box box = new Box(vertices);
		for (Texture texture : textures) {
			double[] normal = box.getFaceNormal(texture.getFaceID());
			byte[] image = texture.getImage();
			// Samples are taken at one eighth and seven eighths of the height, in the middle of
			// the row. The top face expects its full colour at both.
			int rowBytes = texture.getWidth() * 3, low = texture.getHeight() / 8 * rowBytes, high = texture.getHeight() * 7 / 8 * rowBytes;
			int[] bottom = color(normal, normal[2] != 0), top = color(normal, true);
			for (int k = 0; k < 3; k++) {
				// rows are stored bottom-up: the first rows show the face's lower part
				assertEquals(bottom[k], FaceData.byteToInt(image[low + rowBytes / 2 + k]), 2);
				assertEquals(top[k], FaceData.byteToInt(image[high + rowBytes / 2 + k]), 2);
			}
		}
	}
}
