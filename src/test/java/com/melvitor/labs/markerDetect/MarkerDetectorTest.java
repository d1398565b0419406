/*
 * Tests MarkerDetector on frames rendered by MarkerScene. Corners must match the projected world
 * corners to within a pixel, in the marker's own order. A frame looking away must give no marker,
 * and a threshold taken from a touch must find a pale marker. Tracking and threshold carry over
 * between detector instances, which these tests depend on.
 */
package com.melvitor.labs.markerDetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MarkerDetectorTest {
	static final int W = MarkerScene.WIDTH, H = MarkerScene.HEIGHT;

	/** Detects on a fresh frame: a frame without marker first ends the tracking of an earlier one. */
	static Marker detect(byte[] frame) {
		new MarkerDetector(new byte[W * H * 3 / 2], W, H).detectMarker();
		return new MarkerDetector(frame, W, H).detectMarker();
	}

	static void assertCorners(double[][] expected, double[][] actual) {
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 2; j++)
				assertEquals("corner " + i, expected[i][j], actual[i][j], 1.0);
	}

	@Test
	public void findsTheCornersInTheMarkersOrder() {
		MarkerScene[] scenes = { new MarkerScene(new double[] { 3, -4, 410 }, new double[] { 3, -4, 0 }, 160),
				new MarkerScene(new double[] { 25, -35, 420 }, new double[] { -5, 5, 0 }, 160),
				// the marker turned by 90 degrees in the image
				new MarkerScene(new double[] { -30, 40, 450 }, new double[] { 0, 0, 0 }, new double[] { 1, 0, 0 }, 160) };
		for (MarkerScene scene : scenes) {
			Marker marker = detect(scene.nv21());
			assertNotNull(marker);
			assertCorners(scene.projectedCorners(), marker.orderedCorners);
		}
		// the next frame is tracked within the crop around the marker
		MarkerScene scene = scenes[2];
		// No blank frame first: this detector starts from the tracking left by the detection of
		// the same scene just above.
		assertCorners(scene.projectedCorners(), new MarkerDetector(scene.nv21(), W, H).detectMarker().orderedCorners);
	}

	@Test
	public void findsNoMarkerInAFrameWithoutIt() {
		MarkerScene away = new MarkerScene(new double[] { 2000, 0, 400 }, new double[] { 2000, 0, 0 }, 160);
		assertNull(detect(away.nv21()));
	}

	@Test
	public void thresholdFromATouchAtTheFramesCorner() {
		// a pale marker, which the default threshold misses, in the frame's bottom right corner
		MarkerScene scene = new MarkerScene(new double[] { -141, 87, 403 }, new double[] { -141, 87, 0 }, 160);
		// Luminance is 140 on the marker and 220 elsewhere, against 20 and 235 in nv21().
		byte[] lum = scene.luminance(140, 220);
		// a touch on a plain area gives no threshold that finds anything
		new MarkerDetector(lum, W, H).adjustThreshold(30, 30);
		assertNull(detect(lum));

		// The bottom right pixel, which lies inside this scene's marker.
		new MarkerDetector(lum, W, H).adjustThreshold(W - 1, H - 1);
		Marker marker = detect(lum);
		assertNotNull(marker);
		assertCorners(scene.projectedCorners(), marker.orderedCorners);
	}
}
