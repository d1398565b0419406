package com.melvitor.labs.fivePointsMethod;

import java.lang.reflect.Array;

public final class FPMMath {
	private FPMMath() {
	}

	/**
	 * Fits x to the over-determined system Ai·x ≈ bi by running conjugate gradient on the normal
	 * equations At·A·x = At·b. A square, symmetric, positive-definite At·A is needed for
	 * convergence. The loop ends once the residual length drops below 1e-5, or after ten steps per
	 * unknown, where rounding keeps the residual above it; a start that already solves the system
	 * is returned as it is.
	 */
	public static double[] conjgrad(double[][] Ai, double[] bi) {
		// At * A * x = At * b
		// A * x = b
		double[][] At = transposeMatrix(Ai);
		double[][] A = multiplyMatrix(At, Ai);
		double[] b = multiplyMatrix(At, bi);
		// x aliases b here, which is harmless because addVector always returns a new array.
		double[] x = b; // initial condition: b
		// Apply 1st iteration to compute r0, p0
		double[] r = subtractVector(b, multiplyMatrix(A, x));
		double[] p = r;
		double rsnew;
		double rsold = norm(r);
		boolean go = Math.sqrt(rsold) >= 1.e-5;
		for (int step = 0; go && step < 10 * x.length; step++) {
			double[] Ap = multiplyMatrix(A, p);
			// alpha = rsold / (pᵀ·A·p). p is turned into an n×1 matrix and transposed, so the
			// product is a one-element vector.
			double alpha = rsold / vectorToScalar(multiplyMatrix(transposeMatrix(vectorToMatrix(p)), Ap));
			x = addVector(x, multiplyMatrix(p, alpha));
			r = subtractVector(r, multiplyMatrix(Ap, alpha));
			rsnew = norm(r);
			// rsnew is a squared length, so the square root compares the actual residual length
			// with the tolerance.
			if (Math.sqrt(rsnew) < 1.e-5)
				go = false;
			// beta = rsnew / rsold gives the next search direction. It is still computed on the
			// final pass but no longer used.
			p = addVector(r, multiplyMatrix(p, (rsnew / rsold)));
			rsold = rsnew;
		}

		return x;
	}

	/**
	 * Returns the sum of squares, not its root; {3, 4} gives 25.
	 */
	public static double norm(double[] v) {
		int l = v.length;
		double sum = 0;
		for (int i = 0; i < l; i++) {
			sum = sum + v[i] * v[i];
		}
		return sum;
	}

	public static double[][] vectorToMatrix(double v[]) {
		int[] dims = { v.length, 1 };
		double v2[][] = (double[][]) Array.newInstance(double.class, dims);

		for (int i = 0; i < v.length; ++i) {
			v2[i][0] = v[i];
		}

		return v2;
	}

	public static double vectorToScalar(double v[]) {
		return v[0];
	}

	/**
	 * Only the shorter length is used; extra entries of the longer vector are ignored.
	 */
	public static double dotProduct(double[] v1, double[] v2) {
		int dim1 = v1.length;
		int dim2 = v2.length;

		int dim;
		if (dim1 > dim2) {
			dim = dim2;
		} else {
			dim = dim1;
		}

		double r = 0.0;

		for (int i = 0; i < dim; ++i) {
			r += v1[i] * v2[i];
		}

		return r;
	}

	/**
	 * Gives null instead of throwing when the inner sizes differ. Reads m1[0] and m2[0], so an
	 * empty matrix throws. The += relies on the new array starting at zero.
	 */
	public static double[][] multiplyMatrix(double[][] m1, double[][] m2) {
		double[][] result;

		int m1rows = m1.length;
		int m1cols = m1[0].length;
		int m2rows = m2.length;
		int m2cols = m2[0].length;

		if (m1cols != m2rows)
			result = null;
		else {
			int[] dims = { m1rows, m2cols };
			result = (double[][]) Array.newInstance(double.class, dims);

			for (int i = 0; i < m1rows; ++i) {
				for (int j = 0; j < m2cols; ++j) {
					for (int k = 0; k < m1cols; ++k) {
						result[i][j] += m1[i][k] * m2[k][j];
					}
				}
			}
		}

		return result;
	}

	public static double[] multiplyMatrix(double[][] m1, double[] m2) {
		double[] result;

		int m1rows = m1.length;
		int m1cols = m1[0].length;
		int m2rows = m2.length;

		// Same null result on a size mismatch as the matrix form.
		if (m1cols != m2rows)
			result = null;
		else {
			result = new double[m1rows];

			for (int i = 0; i < m1rows; ++i) {
				for (int k = 0; k < m1cols; ++k) {
					result[i] += m1[i][k] * m2[k];
				}
			}
		}

		return result;
	}

	public static double[] multiplyMatrix(double[] m1, double scalar) {
		double[] result;

		int m1rows = m1.length;

		result = new double[m1rows];

		for (int i = 0; i < m1rows; ++i) {
			result[i] = m1[i] * scalar;
		}

		return result;
	}

	public static double[] addVector(double[] v1, double[] v2) {
		double[] result;

		int v1rows = v1.length;
		int v2rows = v2.length;

		// Null when the lengths differ.
		if (v1rows != v2rows)
			result = null;
		else {
			result = new double[v1rows];

			for (int i = 0; i < v1rows; ++i) {
				result[i] = v1[i] + v2[i];
			}
		}
		return result;
	}

	public static double[] subtractVector(double[] v1, double[] v2) {
		double[] result;

		int v1rows = v1.length;
		int v2rows = v2.length;

		// Null when the lengths differ.
		if (v1rows != v2rows)
			result = null;
		else {
			result = new double[v1rows];

			for (int i = 0; i < v1rows; ++i) {
				result[i] = v1[i] - v2[i];
			}
		}
		return result;
	}

	/**
	 * Row 0's length is taken as every row's length.
	 */
	public static double[][] transposeMatrix(double[][] in) {
		int[] dims = { in[0].length, in.length };
		double[][] out = (double[][]) Array.newInstance(double.class, dims);
		int v = 0;
		int s = 0;
		while (v < in.length) {
			while (s < in[0].length) {
				out[s][v] = in[v][s];
				s++;
			}
			s = 0;
			v++;
		}
		return out;
	}
}
