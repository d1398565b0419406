/*
 * Plain data holder. The constructor fills only id and props; the other fields stay null until the
 * detection steps set them.
 */
package com.melvitor.labs.markerDetect;

/**
 * A detected marker: its label in the thresholded frame and what the detection steps find out
 * about it.
 */
public class Marker {
	/** Label of the marker's component in the labelled frame. */
	public int id;
	/** Bounding box and area: xmin, ymin, xmax, ymax, pixel count. */
	public int[] props;
	/** Bounds of the components of imgLabeled, the background first. */
	public int[][] holes;
	/** The marker's crop, labelled: background 1, holes 2 and up. */
	public int[][] imgLabeled;
	/** [4][2]: top-left, top-right, bottom-left, bottom-right, in image pixels. */
	public double[][] orderedCorners;
	public double[][] centroids;
	/** The four edge lines [A, B, C, samples] of A*x + B*y + C = 0. */
	public double[][] finalLines;

	public Marker(int id, int[] props) {
		this.id = id;
		this.props = props;
	}
}
