/*
 * For each view, homography fits the plane-to-image map from the point pairs. v then turns the
 * map's first two columns into two linear constraints on the six entries of the symmetric B. All
 * constraints, plus one zero-skew row, are stacked and solved by nullVector through MySVD.
 * Closed-form formulas finally turn b into focal lengths and the principal point.
 */
package com.melvitor.labs.markerDetect;

/**
 * Camera calibration from several views of the planar marker (Zhang's method, without skew): one
 * homography per view constrains B = K^-T·K^-1, whose null-space solution gives K.
 */
public class MarkerBasedCalibrationT {
	/**
	 * Indexed [view][point][x or y]; every view must list its points in worldPoints order.
	 */
	private double[][][] corners;
	private double[][] worldPoints;
	private int width, height;

	/**
	 * @param corners
	 *          per view the image corners, in the order of worldPoints
	 * @param worldPoints
	 *          the marker corners (X, Y) on the marker plane
	 * @param width
	 *          width of the images the corners were found in
	 */
	public MarkerBasedCalibrationT(double[][][] corners, double[][] worldPoints, int width, int height) {
		this.corners = corners;
		this.worldPoints = worldPoints;
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the 3×3 camera matrix in pixels of an image that wide, or null when the views give
	 *         no valid one
	 */
	public double[][] getCalibratedIntrinsics() {
		// two rows per view and one for zero skew
		double[][] constraints = new double[2 * corners.length + 1][6];
		for (int i = 0; i < corners.length; i++) {
			double[][] h = homography(corners[i]);
			double[] v11 = v(h, 0, 0), v12 = v(h, 0, 1), v22 = v(h, 1, 1);
			// Zhang's two conditions per view: h1'·B·h2 = 0 and h1'·B·h1 = h2'·B·h2.
			constraints[2 * i] = v12;
			constraints[2 * i + 1] = ImageUtils.subtractVector(v11, v22);
		}
		// This row has a 1 only at B12, pushing B12 towards zero, which means no skew.
		constraints[2 * corners.length][1] = 1;
		double[] b = nullVector(constraints);
		double b11 = b[0], b12 = b[1], b22 = b[2], b13 = b[3], b23 = b[4], b33 = b[5];

		// b is known only up to scale and sign. These formulas give the same alpha, beta, u0 and
		// v0 for b and k·b, because lambda scales with k and cancels in every ratio.
		double v0 = (b12 * b13 - b11 * b23) / (b11 * b22 - b12 * b12);
		double lambda = b33 - (b13 * b13 + v0 * (b12 * b13 - b11 * b23)) / b11;
		double alpha = Math.sqrt(lambda / b11);
		double beta = Math.sqrt(lambda * b11 / (b11 * b22 - b12 * b12));
		double u0 = -b13 * alpha * alpha / lambda;
		// A NaN from a negative square root fails every comparison, so such results are rejected
		// as well.
		if (!(alpha > 0 && beta > 0 && u0 > 0 && u0 < width && v0 > 0 && v0 < height))
			return null;
		return new double[][] { { alpha, 0, u0 }, { 0, beta, v0 }, { 0, 0, 1 } };
	}

	/** Homography from the marker plane to the image, up to scale. */
	private double[][] homography(double[][] imagePoints) {
		// Each correspondence gives two rows; four points give 8 equations for 9 unknowns, leaving
		// h known up to scale.
		double[][] a = new double[2 * worldPoints.length][9];
		for (int i = 0; i < worldPoints.length; i++) {
			double X = worldPoints[i][0], Y = worldPoints[i][1], x = imagePoints[i][0], y = imagePoints[i][1];
			// Comes from x = (h0 X + h1 Y + h2) / (h6 X + h7 Y + h8), multiplied out; the next row
			// does the same for y.
			a[2 * i] = new double[] { X, Y, 1, 0, 0, 0, -x * X, -x * Y, -x };
			a[2 * i + 1] = new double[] { 0, 0, 0, X, Y, 1, -y * X, -y * Y, -y };
		}
		double[] h = nullVector(a);
		return new double[][] { { h[0], h[1], h[2] }, { h[3], h[4], h[5] }, { h[6], h[7], h[8] } };
	}

	/** Zhang's v_ij from columns i and j of h, over b = (B11, B12, B22, B13, B23, B33). */
	private static double[] v(double[][] h, int i, int j) {
		return new double[] { h[0][i] * h[0][j], h[0][i] * h[1][j] + h[1][i] * h[0][j], h[1][i] * h[1][j],
				h[2][i] * h[0][j] + h[0][i] * h[2][j], h[2][i] * h[1][j] + h[1][i] * h[2][j], h[2][i] * h[2][j] };
	}

	/** The right singular vector of the smallest singular value. */
	private static double[] nullVector(double[][] a) {
		int n = a[0].length;
		double[] w = new double[n];
		double[][] v = new double[n][n];
		// svd overwrites its input with U, so it works on a copy.
		MySVD.svd(ImageUtils.copyMatrix(a), w, v);
		int best = 0;
		// MySVD does not sort the singular values, so the smallest one is searched for.
		for (int i = 1; i < n; i++)
			if (w[i] < w[best])
				best = i;
		return ImageUtils.extractMatrixColumn(v, best);
	}
}
