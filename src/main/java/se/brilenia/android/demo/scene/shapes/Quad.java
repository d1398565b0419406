package se.brilenia.android.demo.scene.shapes;

import se.brilenia.android.demo.scene.TriMesh;

/** A rectangle centred on the origin in the xy plane, facing +z, textured over its whole area. */
public class Quad extends TriMesh {

	public Quad(String pName, float pWidth, float pHeight) {
		super(pName, new float[] { pWidth / 2, pHeight / 2, 0 }, FRONT);
	}
}
