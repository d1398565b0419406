/*
 * Holds each scene element's state: local translation, rotation and scale, the parent link, a
 * world matrix built from these, and a world bound derived from that matrix. updateTransform must
 * run before updateWorldBound, because subclasses compute the bound from worldM, and a parent's
 * transform must be current before its children's. The abstract GL methods let subclasses draw and
 * manage buffer objects on the GL thread.
 */
package se.brilenia.android.demo.scene;

import javax.microedition.khronos.opengles.GL10;

import se.brilenia.android.demo.scene.intersection.AABBox;
import se.brilenia.android.demo.scene.state.Material;

import android.opengl.Matrix;

/**
 * Base of the scene graph: a named element with a local transform (translation, rotation about
 * an axis in degrees, scale), its world transform and world bound.
 */
public abstract class Spatial
{
	private final String name;
	protected Node parent;
	private final float[] localTranslation = { 0, 0, 0 };
	private final float[] localScale = { 1, 1, 1 };
	/** angle in degrees, then the axis */
	private final float[] localRotation = { 0, 0, 1, 0 };
	/** column-major, replaced as a whole so that the GL thread never sees half of an update */
	protected volatile float[] worldM = identity();
	protected volatile AABBox worldBound;
	protected Material material;
	private Object data;
	private boolean pickable = true;

	public Spatial(String name_)
	{
		name = name_;
	}

	private static float[] identity()
	{
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		return m;
	}

	public float[] getLocalTranslation()
	{
		// The getters return copies, so changing a returned array does not change the spatial.
		return localTranslation.clone();
	}

	public void setLocalTranslation(float x, float y, float z)
	{
		localTranslation[0] = x;
		localTranslation[1] = y;
		localTranslation[2] = z;
	}

	public float[] getLocalScale()
	{
		return localScale.clone();
	}

	public void setLocalScale(float x, float y, float z)
	{
		localScale[0] = x;
		localScale[1] = y;
		localScale[2] = z;
	}

	/** @return angle in degrees and the axis x, y, z */
	public float[] getLocalRotation()
	{
		return localRotation.clone();
	}

	public void setLocalRotation(float angle, float x, float y, float z)
	{
		localRotation[0] = angle;
		localRotation[1] = x;
		localRotation[2] = y;
		localRotation[3] = z;
	}

	public void setMaterial(Material material_)
	{
		material = material_;
	}

	public void setData(Object data_)
	{
		data = data_;
	}

	public Object getData()
	{
		return data;
	}

	public void setPickable(boolean pickable_)
	{
		pickable = pickable_;
	}

	/** world = parent world · T · R · S */
	public void updateTransform()
	{
		// The parent's matrix is cloned because translateM, rotateM and scaleM modify m in place,
		// and the parent's array must stay unchanged.
		float[] m = parent != null ? parent.worldM.clone() : identity();
		// Each call post-multiplies, so a vertex is scaled, then rotated, then translated: with
		// translation (2, 0, 0) and scale 3, the local point (1, 0, 0) ends at (5, 0, 0).
		Matrix.translateM(m, 0, localTranslation[0], localTranslation[1], localTranslation[2]);
		if (localRotation[0] != 0)
			Matrix.rotateM(m, 0, localRotation[0], localRotation[1], localRotation[2], localRotation[3]);
		Matrix.scaleM(m, 0, localScale[0], localScale[1], localScale[2]);
		worldM = m;
	}

	/**
	 * Recomputes the world bound from the world transform.
	 * 
	 * @param propagateToParents
	 *            whether the parents' bounds are recomputed too
	 */
	public void updateWorldBound(boolean propagateToParents)
	{
		// With propagation each ancestor recomputes its bound from all of its children, and for a
		// Node that recomputes every child's bound again.
		worldBound = computeWorldBound();
		if (propagateToParents && parent != null)
			parent.updateWorldBound(true);
	}

	protected abstract AABBox computeWorldBound();

	public AABBox getWorldBound()
	{
		return worldBound;
	}

	public abstract void draw(GL10 gl);

	public abstract void generateHardwareBuffers(GL10 gl);

	public abstract void freeHardwareBuffers(GL10 gl);

	/** Drops the buffer names without GL calls, e.g. after the GL context was lost. */
	public abstract void forgetHardwareBuffers();

	@Override
	public String toString()
	{
		return name;
	}
}
