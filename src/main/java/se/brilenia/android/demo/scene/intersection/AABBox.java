/*
 * Grows a box point by point and joins two boxes into one.
 */
package se.brilenia.android.demo.scene.intersection;

/** Axis-aligned bounding box in world coordinates. */
public class AABBox
{
	/**
	 * A new box starts with infinite minima and negative-infinite maxima, so the first add sets
	 * both corners to that point.
	 */
	public float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
	public float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;

	public void add(float x, float y, float z)
	{
		minX = Math.min(minX, x);
		minY = Math.min(minY, y);
		minZ = Math.min(minZ, z);
		maxX = Math.max(maxX, x);
		maxY = Math.max(maxY, y);
		maxZ = Math.max(maxZ, z);
	}

	/** The box around both; either may be null. */
	public static AABBox merge(AABBox a, AABBox b)
	{
		if (a == null || b == null)
			return a == null ? b : a;
		AABBox box = new AABBox();
		// Adding the two corners of each box is enough, because add keeps the per-axis minima and
		// maxima.
		box.add(a.minX, a.minY, a.minZ);
		box.add(a.maxX, a.maxY, a.maxZ);
		box.add(b.minX, b.minY, b.minZ);
		box.add(b.maxX, b.maxY, b.maxZ);
		return box;
	}
}
