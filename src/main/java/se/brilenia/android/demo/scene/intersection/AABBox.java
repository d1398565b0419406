package se.brilenia.android.demo.scene.intersection;

/** Axis-aligned bounding box in world coordinates. */
public class AABBox {
	public float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
	public float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;

	public void add(float pX, float pY, float pZ) {
		minX = Math.min(minX, pX);
		minY = Math.min(minY, pY);
		minZ = Math.min(minZ, pZ);
		maxX = Math.max(maxX, pX);
		maxY = Math.max(maxY, pY);
		maxZ = Math.max(maxZ, pZ);
	}

	/** The box around both; either may be null. */
	public static AABBox merge(AABBox pA, AABBox pB) {
		if (pA == null || pB == null)
			return pA == null ? pB : pA;
		AABBox box = new AABBox();
		box.add(pA.minX, pA.minY, pA.minZ);
		box.add(pA.maxX, pA.maxY, pA.maxZ);
		box.add(pB.minX, pB.minY, pB.minZ);
		box.add(pB.maxX, pB.maxY, pB.maxZ);
		return box;
	}
}
