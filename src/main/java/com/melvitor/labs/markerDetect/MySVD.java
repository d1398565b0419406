/*
 * Repeatedly rotates pairs of columns of a until all columns are mutually orthogonal. Each
 * rotation is applied to v as well, so a·V' stays equal to the input. The column norms then are
 * the singular values, and the normalised columns form U.
 */
package com.melvitor.labs.markerDetect;

/**
 * Singular value decomposition A = U·diag(w)·V' by one-sided Jacobi rotations.
 */
public class MySVD {

	/**
	 * a (m×n) is overwritten with U, w (n) gets the singular values and v (n×n) gets V, not
	 * transposed. With fewer rows than columns the columns of V that belong to the zero singular
	 * values span the null space of a. U columns of zero singular values are zero.
	 */
	public static void svd(double[][] a, double[] w, double[][] v) {
		int m = a.length, n = a[0].length;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				v[i][j] = i == j ? 1 : 0;

		// At most 60 sweeps; a sweep without any rotation ends the loop early.
		for (int sweep = 0; sweep < 60; sweep++) {
			boolean rotated = false;
			for (int p = 0; p < n - 1; p++)
				for (int q = p + 1; q < n; q++) {
					double alpha = 0, beta = 0, gamma = 0;
					for (int i = 0; i < m; i++) {
						alpha += a[i][p] * a[i][p];
						beta += a[i][q] * a[i][q];
						gamma += a[i][p] * a[i][q];
					}
					// Columns already orthogonal relative to their lengths are skipped.
					if (Math.abs(gamma) <= 1e-15 * Math.sqrt(alpha * beta))
						continue;
					rotated = true;
					double zeta = (beta - alpha) / (2 * gamma);
					// t is the tangent of the smaller rotation angle that zeroes gamma. When alpha
					// equals beta, zeta is 0 and signum gives 0, so t is set to 1, a 45° turn.
					double t = Math.signum(zeta) / (Math.abs(zeta) + Math.sqrt(1 + zeta * zeta));
					if (zeta == 0)
						t = 1;
					double c = 1 / Math.sqrt(1 + t * t), s = c * t;
					rotate(a, p, q, c, s);
					rotate(v, p, q, c, s);
				}
			if (!rotated)
				break;
		}

		for (int j = 0; j < n; j++) {
			double norm = 0;
			for (int i = 0; i < m; i++)
				norm += a[i][j] * a[i][j];
			// Singular values come out in column order, unsorted.
			w[j] = Math.sqrt(norm);
			for (int i = 0; i < m; i++)
				a[i][j] = w[j] == 0 ? 0 : a[i][j] / w[j];
		}
	}

	private static void rotate(double[][] x, int p, int q, double c, double s) {
		for (double[] row : x) {
			double xp = row[p], xq = row[q];
			row[p] = c * xp - s * xq;
			row[q] = s * xp + c * xq;
		}
	}
}
