/*
 * Checks WireFrameBox under Robolectric: its world bound and corners after scaling, moving and
 * turning, which pane Direction.getNearestPane picks for a point and an angle, the side switchMode
 * returns for moving and for sizing, and that repeated showTextures calls add or remove the
 * texture panes only once. Each test starts from newBox, a 160-unit cube resting on y = 0.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import se.brilenia.android.demo.scene.LightNode;
import se.brilenia.android.demo.scene.intersection.AABBox;
import se.brilenia.android.demo.scene.state.Light;
import se.brilenia.android.demo.scene.state.Material;

import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox;
import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox.Direction;

@RunWith(RobolectricTestRunner.class)
public class WireFrameBoxTest {
	/**
	 * EDGE is the wire width given to the box and also the tolerance of every coordinate check.
	 */
	static final float SIZE = 160, EDGE = 2;

	/** A box with the marker's size standing on the ground, as ModelView sets it up. */
	static WireFrameBox newBox() {
		Material m = new Material();
		WireFrameBox box = new WireFrameBox(new LightNode("TopLight", new Light()), SIZE, SIZE, SIZE, EDGE, m, m, m, 1000, 10000, 3);
		box.setLocalScale(1, 1, 1);
		// Lifting by half the side puts the bottom at y = 0: y spans 0 to 160, x and z -80 to 80.
		box.setLocalTranslation(0, SIZE / 2, 0);
		box.setLocalXRotation(0);
		box.setLocalYRotation(0);
		box.setLocalZRotation(0);
		box.updateTransform();
		return box;
	}

	static void assertBound(AABBox b, float minX, float maxX, float minY, float maxY, float minZ, float maxZ) {
		assertArrayEquals(new float[] { minX, maxX, minY, maxY, minZ, maxZ },
				new float[] { b.minX, b.maxX, b.minY, b.maxY, b.minZ, b.maxZ }, EDGE);
	}

	@Test
	public void resizingChangesTheBoundsAndTheCorners() {
		WireFrameBox box = newBox();
		assertBound(box.getWorldBound(), -80, 80, 0, 160, -80, 80);

		// An x scale of 2 widens 160 to 320, so x spans -160 to 160.
		box.setLocalScale(2, 1, 1);
		box.updateTransform();
		assertBound(box.getWorldBound(), -160, 160, 0, 160, -80, 80);

		// the corners with z up: the top clockwise seen from above, then the bottom under it
		double[][] corners = box.getBoxEdgeCoordinates();
		double[][] expected = { { -160, 80, 160 }, { 160, 80, 160 }, { 160, -80, 160 }, { -160, -80, 160 },
				{ -160, 80, 0 }, { 160, 80, 0 }, { 160, -80, 0 }, { -160, -80, 0 } };
		for (int i = 0; i < 8; i++)
			assertArrayEquals(expected[i], corners[i], EDGE);

		assertEquals(Direction.SOUTH, Direction.getNearestPane(new double[] { 0, 100, 500 }, 0));
		assertEquals(Direction.EAST, Direction.getNearestPane(new double[] { 500, 100, 50 }, 0));
		// turned by 90 degrees, the west pane faces +z
		assertEquals(Direction.WEST, Direction.getNearestPane(new double[] { 0, 100, 500 }, 90));
	}

	@Test
	public void placingMovesAndTurnsTheBox() {
		WireFrameBox box = newBox();
		box.setLocalScale(2, 1, 1);
		box.setLocalTranslation(100, 80, -50);
		box.setLocalYRotation(37.5f);
		assertEquals(37.5f, box.getLocalYRotation()[0], 0);
		box.setLocalYRotation(90);
		box.updateTransform();
		// Turned 90 degrees about y, the 320 length lies along z: x is 100 ± 80, giving 20 to 180,
		// and z is -50 ± 160, giving -210 to 110.
		assertBound(box.getWorldBound(), 20, 180, 0, 160, -210, 110);

		// moving and sizing each come back to the side last marked in them
		box.markEdges(false, Direction.WEST);
		box.markEdges(true, Direction.NORTH);
		assertEquals(Direction.NORTH, box.switchMode(true));
		assertEquals(Direction.WEST, box.switchMode(false));
	}

	@Test
	public void texturesAreShownAndHiddenOnce() {
		WireFrameBox box = newBox();
		// The children before any texture are the wire edges.
		int edges = box._modelNode.getChildren().size();
		// With no texture set, showing adds nothing.
		box.showTextures(true);
		assertEquals(edges, box._modelNode.getChildren().size());

		Bitmap north = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		box.setTexture(Direction.NORTH, north);
		box.showTextures(true);
		box.showTextures(true);
		// One texture and two show calls still add six children, not twelve.
		assertEquals(edges + 6, box._modelNode.getChildren().size());
		Map<String, Bitmap> textures = box.getTextures();
		// Only the direction that was given a texture is returned, keyed by its name.
		assertEquals(1, textures.size());
		assertSame(north, textures.get("NORTH"));

		box.showTextures(false);
		box.showTextures(false);
		assertEquals(edges, box._modelNode.getChildren().size());
	}
}
