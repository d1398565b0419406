/*
 * Builds 4x4 box-to-world transforms for a box resting on a marker plane. Q holds the eight
 * corners of a unit cube centred at the origin, in homogeneous form and indexed by the V1–V8
 * constants. getBoxToWorld and getBoxToWorld2 turn picked image corners and a 3x4 camera
 * projection into a linear least-squares system and solve it with FPMMath.conjgrad.
 * createBoxToWorld builds the same shape of matrix directly from scales, translation and a
 * z-rotation. The marker flag decides whether the box lies below z = 0 (marker on top) or above it
 * (marker on bottom).
 */
package com.melvitor.labs.fivePointsMethod;

import android.util.Log;

import java.lang.reflect.Array;

public final class FPMUtils {

	static final int NUMBER_OF_VERTICES = 8;
	static final int FIRST_VERTEX = 0;
	static final int LAST_VERTEX = 7;
	/**
	 * Stored in ptsList[i][0] to mark a vertex that has no image point.
	 */
	final static int NO_POINT = -1;
	static final int V1 = 0; // Left Upper Front
	static final int V2 = 1; // Right Upper Front
	static final int V3 = 2; // Right Lower Front
	static final int V4 = 3; // Left Lower Front
	static final int V5 = 4; // Left Upper Back
	static final int V6 = 5; // Right Upper Back
	static final int V7 = 6; // Right Lower Back
	static final int V8 = 7; // Left Lower Back
	static final boolean MARKER_ON_TOP = true;
	static final boolean MARKER_ON_BOTTOM = false;

	/**
	 * Unit cube with side 1 and w = 1, so one 4x4 matrix maps each row to world space.
	 */
	static final double[][] Q = new double[][] { { -0.5, 0.5, 0.5, 1.0 },
			// V 1
			{ 0.5, 0.5, 0.5, 1.0 },
			// V 2
			{ 0.5, -0.5, 0.5, 1.0 },
			// V 3
			{ -0.5, -0.5, 0.5, 1.0 },
			// V 4
			{ -0.5, 0.5, -0.5, 1.0 },
			// V 5
			{ 0.5, 0.5, -0.5, 1.0 },
			// V 6
			{ 0.5, -0.5, -0.5, 1.0 },
			// V 7
			{ -0.5, -0.5, -0.5, 1.0 }
			// V 8
	};

	private FPMUtils() {

	}

	/**
	 * Same system as getBoxToWorld, except the ±0.5 z shift is folded into the box points, so the
	 * returned M has no z translation and fits getUnitBox points rather than Q.
	 */
	public static double[][] getBoxToWorld2(int ptsList[][], double[][] camProjection, boolean markerPosition) {
		// returns the [4x4] Affine matrix that transform box into real world
		// coordinates
		int savedPoints = 0;
		// Counts observed vertices; each one gives two equations for seven unknowns, so at least
		// four are needed.
		for (int i = 0; i <= LAST_VERTEX; i++) {
			if (ptsList[i][0] != NO_POINT) {
				savedPoints++;
			}
		}
		int r1, r2, j = 0;
		int dims[] = { savedPoints * 2, 7 };
		double[][] A = (double[][]) Array.newInstance(double.class, dims);
		double[] b = new double[savedPoints * 2];
		// Marker on top moves the cube's z range to -1..0, marker on bottom to 0..1.
		double zSign = 0.5;
		if (markerPosition == MARKER_ON_TOP) {
			zSign = -0.5;
		}
		for (int i = 0; i <= LAST_VERTEX; i++) {
			if (ptsList[i][0] != NO_POINT) {
				r1 = j * 2;
				r2 = j * 2 + 1;
				j++;
				double bx = Q[i][0];
				double by = Q[i][1];
				double bz = Q[i][2] + zSign;
				double xp = ptsList[i][0];
				double yp = ptsList[i][1];
				// Row from (P0 - xp·P2)·(M·Q) = 0, where M·Q = (m00·bx + m01·by + m03, m10·bx +
				// m11·by + m13, m22·bz, 1); columns hold m00, m01, m10, m11, m22, m03, m13 in that
				// order.
				A[r1][0] = (camProjection[0][0] - camProjection[2][0] * xp) * bx;
				A[r1][1] = (camProjection[0][0] - camProjection[2][0] * xp) * by;
				A[r1][2] = (camProjection[0][1] - camProjection[2][1] * xp) * bx;
				A[r1][3] = (camProjection[0][1] - camProjection[2][1] * xp) * by;
				A[r1][4] = (camProjection[0][2] - camProjection[2][2] * xp) * bz;
				A[r1][5] = (camProjection[0][0] - camProjection[2][0] * xp);
				A[r1][6] = (camProjection[0][1] - camProjection[2][1] * xp);
				A[r2][0] = (camProjection[1][0] - camProjection[2][0] * yp) * bx;
				A[r2][1] = (camProjection[1][0] - camProjection[2][0] * yp) * by;
				A[r2][2] = (camProjection[1][1] - camProjection[2][1] * yp) * bx;
				A[r2][3] = (camProjection[1][1] - camProjection[2][1] * yp) * by;
				A[r2][4] = (camProjection[1][2] - camProjection[2][2] * yp) * bz;
				A[r2][5] = (camProjection[1][0] - camProjection[2][0] * yp);
				A[r2][6] = (camProjection[1][1] - camProjection[2][1] * yp);

				// The constant term P3 - xp·P23 moves to the right-hand side, giving xp·P23 - P03.
				b[r1] = camProjection[2][3] * xp - camProjection[0][3];
				b[r2] = camProjection[2][3] * yp - camProjection[1][3];
			}
		}

		// retrieved values are 7 values: 1,2,3,4 -> Sx, Sy, rotZ; 5 -> Sz;
		// 6,7 -> tx,ty
		double[] x = FPMMath.conjgrad(A, b);

		// x is scattered back into the matrix in the column order used for A.
		double[][] M = { { x[0], x[1], 0.000000, x[5] },
				{ x[2], x[3], 0.000000, x[6] },
				{ 0.000000, 0.000000, x[4], 0.000000 }, { 0.000000, 0.000000, 0.000000, 1.000000 } };
		return M;
	}

	/**
	 * z scale is fitted with the half-height offset applied, and that offset is returned as
	 * M[2][3].
	 */
	public static double[][] getBoxToWorld(int ptsList[][], double[][] camProjection, boolean markerPosition) {
		// returns the [4x4] Affine matrix that transform box into real world
		// coordinates
		int savedPoints = 0;
		for (int i = 0; i <= 7; i++) {
			if (ptsList[i][0] != -1) {
				savedPoints++;
			}
		}
		int r1, r2, j = 0;
		int dims[] = { savedPoints * 2, 7 };
		double[][] A = (double[][]) Array.newInstance(double.class, dims);
		double[] b = new double[savedPoints * 2];
		int zSign = 1;
		if (markerPosition == MARKER_ON_TOP) {
			zSign = -1;
			Log.v("FPMDebug", "Marker on Top");
		} else
			Log.v("FPMDebug", "Marker on Bottom");

		for (int i = 0; i <= 7; i++) {
			if (ptsList[i][0] != -1) {
				r1 = j * 2;
				r2 = j * 2 + 1;
				j++;
				double bx = Q[i][0];
				double by = Q[i][1];
				double bz = Q[i][2];
				double xp = ptsList[i][0];
				double yp = ptsList[i][1];
				A[r1][0] = (camProjection[0][0] - camProjection[2][0] * xp) * bx;
				A[r1][1] = (camProjection[0][0] - camProjection[2][0] * xp) * by;
				A[r1][2] = (camProjection[0][1] - camProjection[2][1] * xp) * bx;
				A[r1][3] = (camProjection[0][1] - camProjection[2][1] * xp) * by;
				// Marker on top gives zSign -1, so a top corner (bz = 0.5) gets factor 0 and lies
				// on z = 0, while a bottom corner (bz = -0.5) gets factor -1.
				A[r1][4] = (bz + zSign * 1. / 2.) * (camProjection[0][2] - camProjection[2][2] * xp); //zSign variable if marker on top (-Z) or bottom (+Z)
				A[r1][5] = (camProjection[0][0] - camProjection[2][0] * xp);
				A[r1][6] = (camProjection[0][1] - camProjection[2][1] * xp);
				A[r2][0] = (camProjection[1][0] - camProjection[2][0] * yp) * bx;
				A[r2][1] = (camProjection[1][0] - camProjection[2][0] * yp) * by;
				A[r2][2] = (camProjection[1][1] - camProjection[2][1] * yp) * bx;
				A[r2][3] = (camProjection[1][1] - camProjection[2][1] * yp) * by;
				A[r2][4] = (bz + zSign * 1. / 2.) * (camProjection[1][2] - camProjection[2][2] * yp); //zSign variable if marker on top (-Z) or bottom (+Z)
				A[r2][5] = (camProjection[1][0] - camProjection[2][0] * yp);
				A[r2][6] = (camProjection[1][1] - camProjection[2][1] * yp);

				b[r1] = camProjection[2][3] * xp - camProjection[0][3];
				b[r2] = camProjection[2][3] * yp - camProjection[1][3];
			}
		}

		// retrieved values are 7 values: 1,2,3,4 -> Sx, Sy, rotZ; 5 -> Sz;
		// 6,7 -> tx,ty
		double[] x = FPMMath.conjgrad(A, b);

		// With m22 = 10 and marker on top this is -5, so M·Q places the cube's z between -10 and
		// 0, matching the factors used in A.
		double[][] M = { { x[0], x[1], 0.000000, x[5] },
				{ x[2], x[3], 0.000000, x[6] },
				{ 0.000000, 0.000000, x[4], zSign * (1. / 2.) * x[4] }, 	//zSign variable if marker on top (-Z) or bottom (+Z)
				{ 0.000000, 0.000000, 0.000000, 1.000000 } };
		return M;
	}

	public static float calculateEuclideanDistance(float x1, float y1, float x2, float y2) {
		float dist = (float) Math.sqrt((Math.pow(Math.abs(x1 - x2), 2) + Math.pow(Math.abs(y1 - y2), 2)));
		return dist;
	}

	/**
	 * Returns Q shifted like getBoxToWorld2's points; copying each row keeps the shared Q
	 * unchanged.
	 */
	public static double[][] getUnitBox(boolean markerPosition) { 
		// work on a copy so that Q itself stays unchanged
		double[][] unitBox = new double[Q.length][];
		for (int i = 0; i < Q.length; i++)
			unitBox[i] = Q[i].clone();
		double zSign = 0.5;
		if(markerPosition == MARKER_ON_TOP)
			zSign = -0.5;
		for( int i=0; i< NUMBER_OF_VERTICES; i++ )
			unitBox[i][2] += zSign;
		
		return unitBox;
	}

	/**
	 * Rotation by rotAngle about z times diag(sx, sy) fills the top-left block, so the norms of
	 * its first two columns give back sx and sy.
	 */
	public static final double[][] createBoxToWorld(double sx, double sy, double sz, 
			double tx, double ty, double rotAngle, boolean markerPosition) {
		int dims[] = { 4, 4 };
		double[][] unitBoxToWorld = (double[][]) Array.newInstance(double.class, dims);
		int zSign = 1;
		if (markerPosition == MARKER_ON_TOP) {
			zSign = -1;
		}

		unitBoxToWorld[0][0] = sx * Math.cos(rotAngle);
		unitBoxToWorld[0][1] = -1.0 * sy * Math.sin(rotAngle);
		unitBoxToWorld[1][0] = sx * Math.sin(rotAngle);
		unitBoxToWorld[1][1] = sy * Math.cos(rotAngle);
		unitBoxToWorld[0][2] = 0.0;
		unitBoxToWorld[1][2] = 0.0;
		unitBoxToWorld[0][3] = tx;
		unitBoxToWorld[1][3] = ty;
		unitBoxToWorld[2][0] = 0.0;
		unitBoxToWorld[2][1] = 0.0;
		unitBoxToWorld[3][0] = 0.0;
		unitBoxToWorld[3][1] = 0.0;
		unitBoxToWorld[2][2] = sz;
		unitBoxToWorld[3][2] = 0.0;
		// Same half-height offset as getBoxToWorld: sz = 10 with marker on top gives -5, placing
		// the top face at z = 0.
		unitBoxToWorld[2][3] = zSign*0.5* sz;
		unitBoxToWorld[3][3] = 1.0;

		return unitBoxToWorld;
	}
}
