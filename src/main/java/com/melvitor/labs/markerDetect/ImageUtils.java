/*
 * Static helpers that never change their arguments: every method returns a newly allocated array
 * or a number. Sizes are taken from the arrays themselves, mostly from the first row. Matrices
 * must therefore be rectangular, and callers must pass matching dimensions, because none are
 * checked.
 */
package com.melvitor.labs.markerDetect;

/**
 * Thresholding of NV21 frames and the small matrix and vector algebra used by the pose, corner and
 * texture code. Matrices are indexed [row][col].
 */
public class ImageUtils {

	/**
	 * Thresholds the luminance bytes of the whole frame: pixels darker than threshold become 1,
	 * all others 0.
	 */
	public static int[][] threshold(byte[] src, int width, int height, int threshold) {
		// The whole frame is the crop 0..width by 0..height.
		return threshold(src, width, height, 0, width, 0, height, threshold);
	}

	/**
	 * Thresholds the crop xMin..xMax-1, yMin..yMax-1 of the frame. The result is indexed [y][x]
	 * relative to (xMin, yMin).
	 */
	public static int[][] threshold(byte[] src, int width, int height, int xMin, int xMax, int yMin, int yMax, int threshold) {
		// The crop bounds must lie inside the frame. The luminance plane is read as the first
		// width*height bytes of src, row by row, which is where NV21 stores it.
		int[][] img = new int[yMax - yMin][xMax - xMin];
		for (int y = yMin; y < yMax; y++)
			for (int x = xMin; x < xMax; x++)
				if ((src[y * width + x] & 0xff) < threshold)
					img[y - yMin][x - xMin] = 1;
		return img;
	}

	public static double[][] multiplyMatrix(double[][] m1, double[][] m2) {
		// m1's column count must equal m2.length. The inner sum runs over the rows of m2, so any
		// extra columns of m1 are ignored.
		double[][] result = new double[m1.length][m2[0].length];
		for (int i = 0; i < m1.length; i++)
			for (int j = 0; j < m2[0].length; j++)
				for (int k = 0; k < m2.length; k++)
					result[i][j] += m1[i][k] * m2[k][j];
		return result;
	}

	public static double[] multiplyMatrix(double[][] m, double[] v) {
		double[] result = new double[m.length];
		// Sums over v.length, so a shorter v uses only the first v.length columns of m.
		for (int i = 0; i < m.length; i++)
			for (int k = 0; k < v.length; k++)
				result[i] += m[i][k] * v[k];
		return result;
	}

	public static double[][] multiplyMatrix(double[][] m, double scalar) {
		double[][] result = new double[m.length][];
		for (int i = 0; i < m.length; i++)
			result[i] = multiplyMatrix(m[i], scalar);
		return result;
	}

	public static double[] multiplyMatrix(double[] v, double scalar) {
		double[] result = new double[v.length];
		for (int i = 0; i < v.length; i++)
			result[i] = v[i] * scalar;
		return result;
	}

	public static double[] addVector(double[] v1, double[] v2) {
		double[] result = new double[v1.length];
		for (int i = 0; i < v1.length; i++)
			result[i] = v1[i] + v2[i];
		return result;
	}

	public static double[] subtractVector(double[] v1, double[] v2) {
		return addVector(v1, multiplyMatrix(v2, -1));
	}

	public static double[][] transposeMatrix(double[][] m) {
		// The result is cols × rows, sized from the first row.
		double[][] result = new double[m[0].length][m.length];
		for (int i = 0; i < m.length; i++)
			for (int j = 0; j < m[0].length; j++)
				result[j][i] = m[i][j];
		return result;
	}

	public static double calc3x3Determinant(double[][] m) {
		// Cofactor expansion along the first row.
		return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
				- m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
	}

	/** The adjugate divided by the determinant. */
	public static double[][] inverse3x3Matrix(double[][] m) {
		// A singular m gives d = 0, and the divisions below then yield infinite or NaN entries
		// without throwing.
		double d = calc3x3Determinant(m);
		double[][] inv = new double[3][3];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				// the cofactor of m[j][i], from the cyclic neighbours of row j and column i
				int r1 = (j + 1) % 3, r2 = (j + 2) % 3, c1 = (i + 1) % 3, c2 = (i + 2) % 3;
				// The cyclic indices give each cofactor its sign without a (-1)^(i+j) factor. For
				// i = 0, j = 1 this is m[2][1]*m[0][2] - m[2][2]*m[0][1], the cofactor of m[1][0].
				// Storing it at inv[i][j] performs the transpose.
				inv[i][j] = (m[r1][c1] * m[r2][c2] - m[r1][c2] * m[r2][c1]) / d;
			}
		return inv;
	}

	public static double[] extractMatrixColumn(double[][] m, int col) {
		double[] result = new double[m.length];
		for (int i = 0; i < m.length; i++)
			result[i] = m[i][col];
		return result;
	}

	public static double calcVectorNorm(double[] v) {
		double sum = 0;
		for (double d : v)
			sum += d * d;
		return Math.sqrt(sum);
	}

	public static double[][] copyMatrix(double[][] m) {
		double[][] result = new double[m.length][];
		for (int i = 0; i < m.length; i++)
			result[i] = m[i].clone();
		return result;
	}

	/** The three vectors become the columns of the matrix. */
	public static double[][] create3x3Matrix(double[] c1, double[] c2, double[] c3) {
		// Transposing the rows c1, c2, c3 turns them into columns.
		return transposeMatrix(new double[][] { c1, c2, c3 });
	}

	/** S with S·u = v×u. */
	public static double[][] create3x3SkewSymmetric(double[] v) {
		// For v = (0, 0, 1) and u = (1, 0, 0) the product S·u is (0, 1, 0), which equals v×u.
		return new double[][] { { 0, -v[2], v[1] }, { v[2], 0, -v[0] }, { -v[1], v[0], 0 } };
	}

	/**
	 * Angles (x, y, z) in radians of R = Rz(z)·Ry(y)·Rx(x). calcRotationFromEulerAngles takes x
	 * with the opposite sign.
	 */
	public static double[] calcEulerAngles(double[][] r) {
		// With R = Rz·Ry·Rx the bottom row is (-sin y, cos y·sin x, cos y·cos x), and the first
		// column starts with cos y·cos z, cos y·sin z. atan2 therefore cancels the common cos y
		// factor.
		double x = Math.atan2(r[2][1], r[2][2]);
		// Clamped because rounding can push |r[2][0]| slightly above 1, where asin returns NaN. At
		// y = ±90° cos y is zero, and x and z can no longer be told apart.
		double y = Math.asin(Math.max(-1, Math.min(1, -r[2][0])));
		double z = Math.atan2(r[1][0], r[0][0]);
		return new double[] { x, y, z };
	}

	/** Rz(z)·Ry(y)·Rx(-x), so that it undoes calcEulerAngles when x is passed negated. */
	public static double[][] calcRotationFromEulerAngles(double x, double y, double z) {
		// Only x is negated; y and z are used as given.
		double cx = Math.cos(-x), sx = Math.sin(-x), cy = Math.cos(y), sy = Math.sin(y), cz = Math.cos(z), sz = Math.sin(z);
		double[][] rx = { { 1, 0, 0 }, { 0, cx, -sx }, { 0, sx, cx } };
		double[][] ry = { { cy, 0, sy }, { 0, 1, 0 }, { -sy, 0, cy } };
		double[][] rz = { { cz, -sz, 0 }, { sz, cz, 0 }, { 0, 0, 1 } };
		// Rx acts on a vector first, then Ry, then Rz.
		return multiplyMatrix(rz, multiplyMatrix(ry, rx));
	}
}
