/*
 * Works in two passes. The constructor first gives each pixel a provisional label from its upper
 * and left neighbours, recording in a union-find array which labels touch. It then replaces every
 * label with a compact final one. The constructor changes the caller's array, and bounds reads
 * that array afterwards.
 */
package com.melvitor.labs.markerDetect;

/**
 * Connected component labelling (4-neighbourhood) of the nonzero pixels of an image indexed
 * [y][x]. The image is relabelled in place with 1..N in raster order of each component's first
 * pixel.
 */
public class LabelsJava {
	private int[][] img;
	private int numLabels;

	public LabelsJava(int[][] img) {
		this.img = img;
		int height = img.length, width = height == 0 ? 0 : img[0].length;
		// There is at most one provisional label per pixel; index 0 is unused because 0 marks
		// background.
		int[] parent = new int[width * height + 1];
		int next = 1;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				if (img[y][x] == 0)
					continue;
				int up = y > 0 ? img[y - 1][x] : 0;
				int left = x > 0 ? img[y][x - 1] : 0;
				// Up and left are already processed, so they hold provisional labels or 0.
				if (up == 0 && left == 0) {
					parent[next] = next;
					img[y][x] = next++;
				} else if (up == 0 || left == 0) {
					// Exactly one neighbour is labelled, and max picks it.
					img[y][x] = Math.max(up, left);
				} else {
					img[y][x] = up;
					int ru = find(parent, up), rl = find(parent, left);
					if (ru != rl)
						parent[Math.max(ru, rl)] = Math.min(ru, rl);
				}
			}
		// final labels in order of first appearance
		int[] finalLabel = new int[next];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				if (img[y][x] != 0) {
					int root = find(parent, img[y][x]);
					// Final labels are numbered in the order their roots are first met in raster
					// order.
					if (finalLabel[root] == 0)
						finalLabel[root] = ++numLabels;
					img[y][x] = finalLabel[root];
				}
	}

	private static int find(int[] parent, int label) {
		while (parent[label] != label)
			label = parent[label] = parent[parent[label]];
		return label;
	}

	/**
	 * Entry i belongs to label i+1: {xmin, ymin, xmax, ymax, pixel count}.
	 */
	public int[][] bounds() {
		int[][] bounds = new int[numLabels][];
		for (int i = 0; i < numLabels; i++)
			bounds[i] = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1, 0 };
		for (int y = 0; y < img.length; y++)
			for (int x = 0; x < img[y].length; x++)
				if (img[y][x] != 0) {
					int[] b = bounds[img[y][x] - 1];
					b[0] = Math.min(b[0], x);
					b[1] = Math.min(b[1], y);
					b[2] = Math.max(b[2], x);
					b[3] = Math.max(b[3], y);
					b[4]++;
				}
		return bounds;
	}
}
