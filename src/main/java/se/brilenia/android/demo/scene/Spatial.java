package se.brilenia.android.demo.scene;

import javax.microedition.khronos.opengles.GL10;

import se.brilenia.android.demo.scene.intersection.AABBox;
import se.brilenia.android.demo.scene.state.Material;

import android.opengl.Matrix;

/**
 * Base of the scene graph: a named element with a local transform (translation, rotation about
 * an axis in degrees, scale), its world transform and world bound.
 */
public abstract class Spatial {
	private final String _name;
	protected Node _parent;
	private final float[] _localTranslation = { 0, 0, 0 };
	private final float[] _localScale = { 1, 1, 1 };
	/** angle in degrees, then the axis */
	private final float[] _localRotation = { 0, 0, 1, 0 };
	/** column-major, replaced as a whole so that the GL thread never sees half of an update */
	protected volatile float[] _worldM = identity();
	protected volatile AABBox _worldBound;
	protected Material _material;
	private Object _data;
	private boolean _pickable = true;

	public Spatial(String pName) {
		_name = pName;
	}

	private static float[] identity() {
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		return m;
	}

	public float[] getLocalTranslation() {
		return _localTranslation.clone();
	}

	public void setLocalTranslation(float pX, float pY, float pZ) {
		_localTranslation[0] = pX;
		_localTranslation[1] = pY;
		_localTranslation[2] = pZ;
	}

	public float[] getLocalScale() {
		return _localScale.clone();
	}

	public void setLocalScale(float pX, float pY, float pZ) {
		_localScale[0] = pX;
		_localScale[1] = pY;
		_localScale[2] = pZ;
	}

	/** @return angle in degrees and the axis x, y, z */
	public float[] getLocalRotation() {
		return _localRotation.clone();
	}

	public void setLocalRotation(float pAngle, float pX, float pY, float pZ) {
		_localRotation[0] = pAngle;
		_localRotation[1] = pX;
		_localRotation[2] = pY;
		_localRotation[3] = pZ;
	}

	public void setMaterial(Material pMaterial) {
		_material = pMaterial;
	}

	public void setData(Object pData) {
		_data = pData;
	}

	public Object getData() {
		return _data;
	}

	public void setPickable(boolean pPickable) {
		_pickable = pPickable;
	}

	/** world = parent world · T · R · S */
	public void updateTransform() {
		float[] m = _parent != null ? _parent._worldM.clone() : identity();
		Matrix.translateM(m, 0, _localTranslation[0], _localTranslation[1], _localTranslation[2]);
		if (_localRotation[0] != 0)
			Matrix.rotateM(m, 0, _localRotation[0], _localRotation[1], _localRotation[2], _localRotation[3]);
		Matrix.scaleM(m, 0, _localScale[0], _localScale[1], _localScale[2]);
		_worldM = m;
	}

	/**
	 * Recomputes the world bound from the world transform.
	 * 
	 * @param pPropagateToParents
	 *            whether the parents' bounds are recomputed too
	 */
	public void updateWorldBound(boolean pPropagateToParents) {
		_worldBound = computeWorldBound();
		if (pPropagateToParents && _parent != null)
			_parent.updateWorldBound(true);
	}

	protected abstract AABBox computeWorldBound();

	public AABBox getWorldBound() {
		return _worldBound;
	}

	public abstract void draw(GL10 pGl);

	public abstract void generateHardwareBuffers(GL10 pGl);

	public abstract void freeHardwareBuffers(GL10 pGl);

	/** Drops the buffer names without GL calls, e.g. after the GL context was lost. */
	public abstract void forgetHardwareBuffers();

	@Override
	public String toString() {
		return _name;
	}
}
