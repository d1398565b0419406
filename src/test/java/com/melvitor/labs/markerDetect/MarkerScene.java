/*
 * Renders synthetic camera views of a planar marker for the tests. The constructor turns a look-at
 * pose into the world-to-camera rotation R and translation t, and project maps world points
 * through K, R and t. luminance and nv21 cast a ray through every pixel onto z = 0 and paint it by
 * the marker pattern. Tests use K, R and t as the exact values that detection, pose and
 * calibration must recover.
 */
package com.melvitor.labs.markerDetect;

/**
 * A pinhole camera looking at the marker, which lies centred on the plane z = 0 with world y up
 * in the image. Renders frames the way the device's camera would deliver them.
 */
public class MarkerScene {
	public static final int WIDTH = 640, HEIGHT = 480;
	public static final double[][] K = { { 500, 0, 320 }, { 0, 500, 240 }, { 0, 0, 1 } };

	public final int width, height;
	public final double[][] k;
	public final double[][] R;
	public final double[] t;
	public final double[] camera;
	public final double markerSize;

	/** The camera at position looks at target, with world +y pointing up in the image. */
	public MarkerScene(double[] position, double[] target, double markerSize) {
		this(position, target, new double[] { 0, 1, 0 }, markerSize);
	}

	/** The camera at position looks at target, with the world direction up pointing up in the image. */
	public MarkerScene(double[] position, double[] target, double[] up, double markerSize) {
		this(position, target, up, markerSize, WIDTH, HEIGHT, K);
	}

	/** A camera of the given image size and camera matrix. */
	public MarkerScene(double[] position, double[] target, double[] up, double markerSize, int width, int height, double[][] k) {
		this.width = width;
		this.height = height;
		this.k = k;
		this.camera = position;
		this.markerSize = markerSize;
		// The rows of R are the camera axes in world coordinates. z looks at the target, y is the
		// part of -up orthogonal to z because image rows grow downwards, and x completes the
		// basis. With position (0, 0, 400), target at the origin and up +y, z is (0, 0, -1) and y
		// is (0, -1, 0). Up must not be parallel to the view, or y has zero length. t = -(R
		// position) puts the camera at the camera-space origin.
		double[] z = unit(ImageUtils.subtractVector(target, position));
		double[] down = ImageUtils.multiplyMatrix(up, -1);
		double[] y = unit(ImageUtils.subtractVector(down, ImageUtils.multiplyMatrix(z, dot(down, z))));
		double[] x = ImageUtils.multiplyMatrix(ImageUtils.create3x3SkewSymmetric(y), z);
		R = new double[][] { x, y, z };
		t = ImageUtils.multiplyMatrix(ImageUtils.multiplyMatrix(R, position), -1);
	}

	/** Corners in the order of CameraView's _markerPointsWorld: TL, TR, BL, BR. */
	public double[][] worldCorners() {
		double d = markerSize / 2;
		return new double[][] { { -d, d }, { d, d }, { -d, -d }, { d, -d } };
	}

	public double[] project(double[] world) {
		double[] p = ImageUtils.multiplyMatrix(k, ImageUtils.addVector(ImageUtils.multiplyMatrix(R, world), t));
		return new double[] { p[0] / p[2], p[1] / p[2] };
	}

	public double[][] projectedCorners() {
		double[][] corners = worldCorners();
		double[][] result = new double[4][];
		for (int i = 0; i < 4; i++)
			result[i] = project(new double[] { corners[i][0], corners[i][1], 0 });
		return result;
	}

	/** The world direction of the ray through pixel (u, v). */
	public double[] ray(double u, double v) {
		double[] d = ImageUtils.multiplyMatrix(ImageUtils.inverse3x3Matrix(k), new double[] { u, v, 1 });
		return ImageUtils.multiplyMatrix(ImageUtils.transposeMatrix(R), d);
	}

	/** Whether the marker is black at (X, Y): a square with three square holes. */
	public boolean isMarkerBlack(double X, double Y) {
		// In marker units the square spans -0.5 to 0.5, and holes 0.2 wide are centred at (0,
		// 0.25) and (±0.25, -0.25). With size 160 the top hole covers x from -16 to 16 and y from
		// 24 to 56.
		double u = X / markerSize, v = Y / markerSize;
		if (Math.abs(u) > 0.5 || Math.abs(v) > 0.5)
			return false;
		boolean topHole = Math.abs(u) < 0.1 && Math.abs(v - 0.25) < 0.1;
		boolean bottomHoles = Math.abs(Math.abs(u) - 0.25) < 0.1 && Math.abs(v + 0.25) < 0.1;
		return !topHole && !bottomHoles;
	}

	/** Luminance of each pixel: dark on the marker's black, light elsewhere. */
	public byte[] luminance(int dark, int light) {
		byte[] lum = new byte[width * height];
		for (int v = 0; v < height; v++)
			for (int u = 0; u < width; u++) {
				double[] d = ray(u, v);
				// s is where the ray meets z = 0; s > 0 keeps only hits in front of the camera.
				double s = -camera[2] / d[2];
				boolean black = s > 0 && isMarkerBlack(camera[0] + s * d[0], camera[1] + s * d[1]);
				// Values above 127 wrap to negative bytes, so readers mask with 0xff; 235 is
				// stored as -21.
				lum[v * width + u] = (byte) (black ? dark : light);
			}
		return lum;
	}

	/** An NV21 frame: the luminance plane followed by neutral chroma. */
	public byte[] nv21() {
		return nv21(20, 235);
	}

	public byte[] nv21(int dark, int light) {
		byte[] frame = new byte[width * height * 3 / 2];
		System.arraycopy(luminance(dark, light), 0, frame, 0, width * height);
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		return frame;
	}

	static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	static double[] unit(double[] v) {
		return ImageUtils.multiplyMatrix(v, 1 / ImageUtils.calcVectorNorm(v));
	}
}
