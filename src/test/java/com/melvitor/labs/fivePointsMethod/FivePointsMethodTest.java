/*
 * Tests the five-point box measurement on synthetic input. A box of known size and turn is placed
 * in world coordinates and its vertices are projected through a MarkerScene camera to integer
 * pixels. What FivePointsMethod or OptimizeM recover is then compared with the values used to
 * build the box. The second test also checks that the fit lowers the cost of the linear estimate
 * and that conjgrad returns.
 */
package com.melvitor.labs.fivePointsMethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.melvitor.labs.ibr.IBRModelBox;
import com.melvitor.labs.markerDetect.MarkerScene;

@RunWith(RobolectricTestRunner.class)
public class FivePointsMethodTest {

	@Test
	public void measuresABoxFromFiveOfItsVertices() {
		// the marker lies on the box, which is turned by 30 degrees
		MarkerScene scene = new MarkerScene(new double[] { 250, -700, 900 }, new double[] { 0, 0, -100 }, 160);
		double[][] P = IBRModelBox.computeProjectionMatrix(MarkerScene.K, scene.R, scene.t);
		// Size 400 by 250 by 200 and a 30 degree turn, the values the assertions expect back.
		double[][] M = FPMUtils.createBoxToWorld(400, 250, 200, 30, -20, Math.toRadians(30), FivePointsMethod.MARKER_ON_TOP);

		FivePointsMethod fpm = new FivePointsMethod(P);
		int[][] points = new int[6][];
		for (int i = 0; i < points.length; i++) {
			// Each box vertex Q[i] goes through M into world and through P into homogeneous
			// pixels. Dividing by v[2] and rounding gives the tap, stored as {vertex index, u, v}.
			double[] v = FPMMath.multiplyMatrix(P, FPMMath.multiplyMatrix(M, FPMUtils.Q[i]));
			points[i] = new int[] { i, (int) Math.round(v[0] / v[2]), (int) Math.round(v[1] / v[2]) };
		}
		fpm.setPoints(new int[][] { points[0], points[1], points[2], points[3] });
		// one point short
		assertEquals(-1, fpm.computeMeasurements());

		fpm.setPoints(new int[][] { points[4], points[5] });
		assertEquals(FivePointsMethod.READY_TO_COMPUTE, fpm.computeMeasurements());
		float[] size = fpm.getBoxDimensions();
		// Each tolerance is 2 percent of its side: 8 of 400, 5 of 250, 4 of 200. The angle may be
		// off by 2 degrees.
		assertEquals(400, size[0], 8);
		assertEquals(250, size[1], 5);
		assertEquals(200, size[2], 4);
		assertEquals(30, fpm.getBoxRotationAngle(), 2);
	}

	@Test
	public void theLinearEstimateEndsAndTheFitRefinesIt() throws Exception {
		MarkerScene scene = new MarkerScene(new double[] { 250, -700, 900 }, new double[] { 0, 0, -100 }, 160);
		double[][] P = IBRModelBox.computeProjectionMatrix(MarkerScene.K, scene.R, scene.t);
		double[][] M = FPMUtils.createBoxToWorld(400, 250, 200, 30, -20, Math.toRadians(30), FivePointsMethod.MARKER_ON_TOP);
		// five vertices picked, one of them a few pixels off
		int[][] points = new int[8][];
		double[][] corners = new double[8][3];
		for (int i = 0; i < 8; i++) {
			double[] v = FPMMath.multiplyMatrix(P, FPMMath.multiplyMatrix(M, FPMUtils.Q[i]));
			// Vertex 2 is moved 4 pixels right. Vertices 5 to 7 are marked unpicked with -1, -1,
			// and the first entry of each corners row flags the picked ones with 1.
			points[i] = i < 5 ? new int[] { (int) Math.round(v[0] / v[2]) + (i == 2 ? 4 : 0), (int) Math.round(v[1] / v[2]) } : new int[] { -1, -1 };
			corners[i] = new double[] { i < 5 ? 1 : 0, points[i][0], points[i][1] };
		}
		OptimizeM fit = new OptimizeM(FPMUtils.getBoxToWorld(points, P, FivePointsMethod.MARKER_ON_TOP), P, FPMUtils.Q, corners,
				FivePointsMethod.MARKER_ON_TOP);
		double linear = fit.value(fit.getValuesM().clone());
		assertTrue(fit.doMoptimization() < linear);

		// the linear estimate's solver ends when its start already solves the system
		final double[][] identity = { { 1, 0 }, { 0, 1 } };
		// Runs on a daemon thread with a 10-second limit, so a solver that never ends fails the
		// test instead of hanging it, and the leftover thread does not keep the JVM alive.
		FutureTask<double[]> solve = new FutureTask<double[]>(() -> FPMMath.conjgrad(identity, new double[] { 3, 4 }));
		Thread solver = new Thread(solve);
		solver.setDaemon(true);
		solver.start();
		assertArrayEquals(new double[] { 3, 4 }, solve.get(10, TimeUnit.SECONDS), 0);
	}
}
