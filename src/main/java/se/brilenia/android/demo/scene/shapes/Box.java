/*
 * Passes TriMesh six face triples (normal, right, up) for +x, -x, +y, -y, +z and -z, each with
 * right × up equal to the normal so that every face winds outward, and half of each side length as
 * the extents.
 */
package se.brilenia.android.demo.scene.shapes;

import se.brilenia.android.demo.scene.TriMesh;

/** A box centred on the origin, given its full side lengths. */
public class Box extends TriMesh
{

	public Box(String name, float width, float height, float depth)
	{
		super(name, new float[] { width / 2, height / 2, depth / 2 },
				new float[] { 1, 0, 0 }, new float[] { 0, 0, -1 }, new float[] { 0, 1, 0 },
				new float[] { -1, 0, 0 }, new float[] { 0, 0, 1 }, new float[] { 0, 1, 0 },
				new float[] { 0, 1, 0 }, new float[] { 1, 0, 0 }, new float[] { 0, 0, -1 },
				new float[] { 0, -1, 0 }, new float[] { 1, 0, 0 }, new float[] { 0, 0, 1 },
				FRONT[0], FRONT[1], FRONT[2],
				new float[] { 0, 0, -1 }, new float[] { -1, 0, 0 }, new float[] { 0, 1, 0 });
	}
}
