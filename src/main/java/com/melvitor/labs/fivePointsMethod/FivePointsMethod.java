package com.melvitor.labs.fivePointsMethod;

import android.util.Log;

import java.lang.reflect.Array;

/**
 * Collects labelled image points of the 8 box corners and estimates the box size, position and z
 * rotation from at least 5 of them.
 */
public class FivePointsMethod {

	public static final int NUM_OF_PARAMETERS_ERROR = -1;
	public static final int LABEL_ERROR = -2;
	public static final int FIRST_VERTEX = 0;
	public static final int LAST_VERTEX = 7;
	public final static int NO_POINT = -1;
	public static final int NUMBER_OF_VERTICES = 8;
	public static final int V1 = 0; // Left Upper Front
	public static final int V2 = 1; // Right Upper Front
	public static final int V3 = 2; // Right Lower Front
	public static final int V4 = 3; // Left Lower Front
	public static final int V5 = 4; // Left Upper Back
	public static final int V6 = 5; // Right Upper Back
	public static final int V7 = 6; // Right Lower Back
	public static final int V8 = 7; // Left Lower Back
	public static final boolean MARKER_ON_TOP = true;	//marker is above box
	public static final boolean MARKER_ON_BOTTOM = false; //marker is below the cube
	public static final boolean DEFAULT_MARKER_POSITION = MARKER_ON_TOP;
	private static final int MIN_NUM_OF_SELECTED_POINTS = 5;
	public static final int NOT_READY_TO_COMPUTE = 0;
	public static final int READY_TO_COMPUTE = 1;
	private static final boolean SELECTED = true;
	private static final boolean NOT_SELECTED = false;
	private double[][] cameraProjection;
	private int[][] vertices2D;
	private boolean[] selectedStatus = new boolean[NUMBER_OF_VERTICES];
	private int numberOfSelectedPoints;
	/**
	 * Static, so the value is shared by every instance. Each constructor call resets it to
	 * DEFAULT_MARKER_POSITION, and setInitialM sets MARKER_ON_BOTTOM, for all instances.
	 */
	private static boolean markerPosition;
	private double sx, sy, sz, tx, ty, rotAngle;
	private double[][] unitBoxToWorld; //4x4 matrix
	private double[][] vertices3D;

	/**
	 * camProjection is kept by reference and indexed as rows 0–2 and columns 0–3.
	 */
	public FivePointsMethod(double[][] camProjection) {
		this.cameraProjection = camProjection;
		int[] dims = { NUMBER_OF_VERTICES, 2 };
		this.vertices2D = (int[][]) Array.newInstance(int.class, dims);
		// all vertices are unselected and all points are not available
		for (int i = 0; i <= LAST_VERTEX; i++) {
			this.selectedStatus[i] = NOT_SELECTED;
			this.vertices2D[i][0] = NO_POINT;
			this.vertices2D[i][1] = NO_POINT;
		}
		markerPosition = DEFAULT_MARKER_POSITION;
	}

	/**
	 * @param listOfLabeledPoints
	 * @return -1 if the array of coordinates is not correct; -2 if a label is
	 *         out of range; otherwise the number of selected points
	 */
	public final int setPoints(int[][] listOfLabeledPoints) {
		// Points add up across calls, and a repeated label overwrites the earlier x/y. Only row
		// 0's width is checked, so every row needs at least 3 entries, and an empty array throws.
		// When LABEL_ERROR is returned, rows before the bad label are already stored but the count
		// is not refreshed.
		int numOfPoints = listOfLabeledPoints.length;
		if (listOfLabeledPoints[0].length == 3) { // must be a triplets, as (label, x,
													// y)
			for (int i = 0; i < numOfPoints; i++) {
				int label = listOfLabeledPoints[i][0];
				int x = listOfLabeledPoints[i][1];
				int y = listOfLabeledPoints[i][2];

				if (label < FIRST_VERTEX || label > LAST_VERTEX)
					return LABEL_ERROR;
				vertices2D[label][0] = x;
				vertices2D[label][1] = y;
				selectedStatus[label] = SELECTED;
			}
			checkNumberOfSelectedPoints();
			// The total number of selected vertices, not the number passed in this call.
			return this.numberOfSelectedPoints;
		} else {
			return NUM_OF_PARAMETERS_ERROR; // returns negative value if the length of array is different of 3
		}
	}

	public void resetPoints() {
		// all vertices are unselected and all points are not available
		for (int i = 0; i <= LAST_VERTEX; i++) {
			this.selectedStatus[i] = NOT_SELECTED;
			this.vertices2D[i][0] = NO_POINT;
			this.vertices2D[i][1] = NO_POINT;
		}
		checkNumberOfSelectedPoints();
	}

	/**
	 * updates the this.numberOfSelectedPoints
	 */
	private void checkNumberOfSelectedPoints() {
		int count = 0;
		for (int i = 0; i <= LAST_VERTEX; i++) {
			if (this.selectedStatus[i] == SELECTED)
				count++;
		}
		this.numberOfSelectedPoints = count;
	}

	public final void setMarkerPosition(final boolean position) {
		markerPosition = position;
	}

	/**
	 * return READY_TO_COMPUTE, or the (negative) number of missing points
	 */
	public final int computeMeasurements() {
		// check if there are enough points for computing;
		int difference = this.numberOfSelectedPoints - MIN_NUM_OF_SELECTED_POINTS;
		Log.v("FPMDebug", "selected: " + this.numberOfSelectedPoints);
		// For example, 3 selected points return -2, the number still missing; 5 or more run the
		// linear estimate and then refine it.
		if (difference >= 0) { //enough points
			// The linear estimate serves only as the starting point for the optimizer.
			double[][] firstM = FPMUtils.getBoxToWorld(this.vertices2D, this.cameraProjection,
					markerPosition);
			// create imagePoints structure from selectedStatus (flag) and vertices2D (xc, yc)
			int[] dims = { NUMBER_OF_VERTICES, 3 };
			// flag, xc, yc
			double[][] imageCorners = (double[][]) Array.newInstance(double.class, dims);
			// OptimizeM keeps only the rows whose flag is exactly 1.
			for (int i = 0; i < NUMBER_OF_VERTICES; i++) {
				if (selectedStatus[i] == SELECTED)
					imageCorners[i][0] = 1; // selected
				else // not selected
					imageCorners[i][0] = 0;
				imageCorners[i][1] = vertices2D[i][0]; // assign xc of image
				imageCorners[i][2] = vertices2D[i][1]; // assign yc of image
			}
			// call the optimization procedure for calculating the M

			OptimizeM optM = new OptimizeM(firstM, this.cameraProjection, FPMUtils.Q, imageCorners, markerPosition);
			// Must run before getValuesM: the optimization replaces valuesM with the optimized
			// parameters.
			this.unitBoxToWorld = optM.getOptimizedM();
			double[] valuesM = optM.getValuesM(); //in order to have: 	valuesM[0] = Sx = Math.sqrt(M[0][0]^2 + M[1][0]^2)
													//		valuesM[1] = Sy = Math.sqrt(M[0][1]^2 + M[1][1]^2)
													//		valuesM[2] = Sz = M[2][2]
													//		valuesM[3] = tx = M[0][3]
													//		valuesM[4] = ty = M[1][3]
													//		valuesM[5] = rot_z = ( atan2(M[1][0]/M[0][0]) - atan2(M[0][1]/M[1][1]) )/2
			this.sx = valuesM[0];
			this.sy = valuesM[1];
			this.sz = valuesM[2];
			this.tx = valuesM[3];
			this.ty = valuesM[4];
			this.rotAngle = valuesM[5];
			// Must follow the assignment of unitBoxToWorld, which it reads.
			computeBoxVertices3D();
			return READY_TO_COMPUTE;
		} else
			return difference; //must be negative 
	}

	/**
	 * Uses the unshifted Q because every M built here carries the z offset in M[2][3]. Since M's
	 * last row is (0,0,0,1), each result keeps w = 1.
	 */
	private final void computeBoxVertices3D() {
		int[] dims = { NUMBER_OF_VERTICES, 4 };
		this.vertices3D = (double[][]) Array.newInstance(double.class, dims);
		// read Q from FPMUtils
		double[][] unitBoxVertices = FPMUtils.Q;
		// calculate coordinates in world coordinate system 
		// unitBoxToWorld is a 4x4 matrix
		// xw, yw, zw, _w_ 
		for( int i=0; i <= LAST_VERTEX ; i++) {
			vertices3D[i] = FPMMath.multiplyMatrix(unitBoxToWorld, unitBoxVertices[i]);
		}
	}

	/**
	 * @return the coordinates of the 3D box vertices in the world coordinate system (8 x 4)
	 */
	public final double[][] getBoxVertices3d() {
		// Returns the internal array. It is null until computeMeasurements succeeds or
		// setSizeParameters/setInitialM runs.
		return this.vertices3D;
	}

	/**
	 * @return 3 floats with x-dimension, y-dimension and z-dimension
	 */
	public final float[] getBoxDimensions() {
		float x = (float) this.sx;
		float y = (float) this.sy;
		float z = (float) this.sz;
		return new float[] { x, y, z };
	}

	/**
	 * @return the origin of the box (the center of the box) in world coordinate system
	 */
	public final double[] getBoxTranslation() {
		double[] t = new double[3];
		t[0] = this.tx;
		t[1] = this.ty;
		int zSign = 1;
		if (markerPosition == MARKER_ON_TOP) {
			zSign = -1;
		}
		// Uses the current marker position and sz, so it matches M[2][3].
		t[2] = zSign*(0.5)*this.sz;
		return t;	
	}

	/**
	 * @return the angle with respect to the x-axis, in degrees
	 */
	public final float getBoxRotationAngle() {
		// Radians to degrees; π/2 gives 90.
		float rotAngleDeg = (float) (( this.rotAngle / Math.PI) * 180.0);
		return rotAngleDeg;
	}

	public final double[][] getBoxRotationMatrix() {
		// returns the [3x3] Rotation matrix
		int dims[] = { 3, 3 };
		double[][] rot = (double[][]) Array.newInstance(double.class, dims);
		rot[0][0] = Math.cos(this.rotAngle);
		rot[0][1] = -1.0 * Math.sin(this.rotAngle);
		rot[1][0] = Math.sin(this.rotAngle);
		rot[1][1] = Math.cos(this.rotAngle);
		rot[0][2] = 0.0;
		rot[1][2] = 0.0;
		rot[2][0] = 0.0;
		rot[2][1] = 0.0;
		rot[2][2] = 1.0;
		return rot;
	}

	/**
	 * Keeps tx, ty and rotAngle from the last estimate and rebuilds M and the 3D vertices.
	 */
	public void setSizeParameters(float x, float y, float z) {
		this.sx = x;
		this.sy = y;
		this.sz = z;
		this.unitBoxToWorld = FPMUtils.createBoxToWorld(this.sx, this.sy, this.sz, this.tx, this.ty, this.rotAngle, markerPosition);
		computeBoxVertices3D();
	}

	/**
	 * Places a marker-sized cube at the origin with no rotation. With markerSize 10, the box spans
	 * z from 0 to 10, because the marker is forced below the box for every instance.
	 */
	public void setInitialM(int markerSize) {
		this.sx = markerSize;
		this.sy = markerSize;
		this.sz = markerSize;
		this.tx = 0.0;
		this.ty = 0.0;
		this.rotAngle = 0.0;
		setMarkerPosition(MARKER_ON_BOTTOM); //initial marker position
		this.unitBoxToWorld = FPMUtils.createBoxToWorld(this.sx, this.sy, this.sz, this.tx, this.ty, this.rotAngle, markerPosition);

		//the 3D vertices are all in the world coordinate system
		computeBoxVertices3D();
	}

}
