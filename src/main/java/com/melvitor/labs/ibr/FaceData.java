/*
 * Builds a face texture incrementally. addNewData projects the centre of every texel through a
 * frame's projection and adds that pixel's colour, times the view's weight, to running per-texel
 * sums. getTexture divides the sums by the summed weights. Frames may be added in any order, and
 * getTexture does not clear the sums, so it can be called after each frame.
 */
package com.melvitor.labs.ibr;

/**
 * The texture of one box face, blended from all images that showed the face. Each texel is the
 * weighted mean of the image pixels its point on the face projects to.
 */
public class FaceData {
	private int width, height, faceId;
	/**
	 * Weighted colour sums: channel c of texel t is at t * BytesPerPixel + c, where t = row *
	 * width + col.
	 */
	private double[] colorSums;
	/**
	 * Sum of the weights of the views that reached each texel; zero means no frame saw it.
	 */
	private double[] weightSums;

	public FaceData(int width, int height, int faceId) {
		this.width = width;
		this.height = height;
		this.faceId = faceId;
		colorSums = new double[width * height * Texture.BytesPerPixel];
		weightSums = new double[width * height];
	}

	/**
	 * @param frame
	 *          RGB image, rows from the top
	 * @param P
	 *          3×4 projection of the box coordinates into the frame
	 * @param faceVertices
	 *          the face's corners as Box.getFaceVertices gives them: two along the top edge,
	 *          then the one under the second and the one under the first
	 * @param weight
	 *          how much this view counts, e.g. the cosine of the viewing angle
	 */
	public void addNewData(Texture frame, double[][] P, double[][] faceVertices, double weight, int imageNo) {
		byte[] pixels = frame.getImage();
		for (int row = 0; row < height; row++) {
			// rows are stored bottom-up, so row 0 lies along the bottom edge
			double t = (row + 0.5) / height;
			for (int col = 0; col < width; col++) {
				// Texel centres: with width 4, col 0 gives s = 0.125 and col 3 gives 0.875.
				double s = (col + 0.5) / width;
				double[] point = new double[4];
				point[3] = 1;
				for (int k = 0; k < 3; k++) {
					// Bilinear blend: top and bottom are the points at s along the two horizontal
					// edges, and t then moves from bottom (t = 0) towards top.
					double top = faceVertices[0][k] + s * (faceVertices[1][k] - faceVertices[0][k]);
					double bottom = faceVertices[3][k] + s * (faceVertices[2][k] - faceVertices[3][k]);
					point[k] = bottom + t * (top - bottom);
				}
				double[] q = new double[3];
				for (int i = 0; i < 3; i++)
					for (int k = 0; k < 4; k++)
						q[i] += P[i][k] * point[k];
				// A point with q[2] <= 0 lies on or behind the camera plane, where dividing by
				// q[2] would give a flipped or infinite position.
				if (q[2] <= 0)
					continue;
				int x = (int) Math.round(q[0] / q[2]), y = (int) Math.round(q[1] / q[2]);
				if (x < 0 || y < 0 || x >= frame.getWidth() || y >= frame.getHeight())
					continue;
				int src = (y * frame.getWidth() + x) * Texture.BytesPerPixel, texel = row * width + col;
				for (int c = 0; c < Texture.BytesPerPixel; c++)
					colorSums[texel * Texture.BytesPerPixel + c] += weight * byteToInt(pixels[src + c]);
				weightSums[texel] += weight;
			}
		}
	}

	public Texture getTexture() {
		Texture texture = new Texture(width, height, faceId);
		for (int i = 0; i < colorSums.length; i++) {
			// Channel index i belongs to texel i / BytesPerPixel.
			double weight = weightSums[i / Texture.BytesPerPixel];
			// Texels that no frame reached keep the new texture's initial bytes rather than
			// dividing by zero.
			if (weight > 0)
				texture.setByte((byte) Math.round(colorSums[i] / weight), i);
		}
		return texture;
	}

	public static int byteToInt(byte b) {
		return b & 0xff;
	}
}
