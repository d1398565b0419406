/*
 * Checks pose recovery and calibration against MarkerScene's exact values. Geometry3D, built from
 * four world-to-image correspondences, must give back the projections, R and t. OpenGLCalculator
 * must turn that pose into a GL camera position and view direction, and stabilizing an unchanged
 * pose must keep it. MarkerBasedCalibrationT must recover K from four views.
 */
package com.melvitor.labs.markerDetect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PoseTest {

	static void assertMatrix(double[][] expected, double[][] actual, double delta) {
		for (int i = 0; i < expected.length; i++)
			assertArrayEquals(expected[i], actual[i], delta);
	}

	@Test
	public void poseProjectsTheCornersBackAndPlacesTheCameraAboveTheMarker() {
		MarkerScene scene = new MarkerScene(new double[] { 120, -200, 350 }, new double[] { 10, 20, 0 }, 160);
		double[][] corners = scene.projectedCorners();
		CameraParams params = new CameraParams(MarkerScene.WIDTH, MarkerScene.HEIGHT, MarkerScene.K);
		Geometry3D geometry = new Geometry3D(scene.worldCorners(), corners, params);

		assertMatrix(corners, geometry.getMarkerProjections(), 1e-6);
		assertMatrix(scene.R, geometry.getRotation(), 1e-9);
		assertArrayEquals(scene.t, geometry.getTranslation(), 1e-6);

		// OpenGL has y up and z towards the viewer: the camera stands 350 above the marker
		OpenGLCalculator gl = new OpenGLCalculator(geometry.getRotation(), geometry.getTranslation(), OpenGLCalculator.WORLD_TO_CAMERA);
		// World (x, y, z) becomes GL (x, z, -y). The camera at (120, -200, 350) is at (120, 350,
		// 200), and the target (10, 20, 0) is at (10, 0, -20).
		assertArrayEquals(new double[] { 120, 350, 200 }, gl.getOpenGLCamXYZ(), 1e-6);
		double[] lookAt = gl.getOpenGlLookAt();
		double[] view = ImageUtils.subtractVector(lookAt, gl.getOpenGLCamXYZ());
		double[] toTarget = { 10 - 120, 0 - 350, -20 - 200 };
		// A cosine of 1 puts the look-at point on the ray towards the target, whatever its
		// distance.
		assertEquals(1, MarkerScene.dot(view, toTarget) / ImageUtils.calcVectorNorm(view) / ImageUtils.calcVectorNorm(toTarget), 1e-9);

		// the same pose again: stabilizing blends it with itself and keeps it
		geometry.stabilize();
		Geometry3D again = new Geometry3D(scene.worldCorners(), corners, params);
		// stabilize runs on a fresh instance after the first call, and the same pose is expected
		// back.
		again.stabilize();
		assertMatrix(scene.R, again.getRotation(), 1e-9);
		assertArrayEquals(scene.t, again.getTranslation(), 1e-6);
	}

	@Test
	public void calibrationGivesTheCameraMatrixBack() {
		// Four camera positions around the marker, all looking at its centre. The world corners
		// are the same in each scene, so the last assignment serves for all.
		double[][] positions = { { 150, -100, 400 }, { -200, 50, 380 }, { 80, 220, 420 }, { -60, -180, 350 } };
		double[][][] corners = new double[positions.length][][];
		double[][] world = null;
		for (int i = 0; i < positions.length; i++) {
			MarkerScene scene = new MarkerScene(positions[i], new double[] { 0, 0, 0 }, 160);
			corners[i] = scene.projectedCorners();
			world = scene.worldCorners();
		}
		double[][] k = new MarkerBasedCalibrationT(corners, world, MarkerScene.WIDTH, MarkerScene.HEIGHT).getCalibratedIntrinsics();
		assertMatrix(MarkerScene.K, k, 0.5);
	}
}
