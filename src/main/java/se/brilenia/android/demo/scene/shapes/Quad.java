/*
 * One FRONT face with a zero z half extent, so its four vertices lie at z = 0.
 */
package se.brilenia.android.demo.scene.shapes;

import se.brilenia.android.demo.scene.TriMesh;

/** A rectangle centred on the origin in the xy plane, facing +z, textured over its whole area. */
public class Quad extends TriMesh
{

	public Quad(String name, float width, float height)
	{
		super(name, new float[] { width / 2, height / 2, 0 }, FRONT);
	}
}
