package de.cynezo.maren.furnishing.client2.android;

import android.graphics.Bitmap;

import se.brilenia.android.demo.scene.Node;
import se.brilenia.android.demo.scene.intersection.AABBox;

/**
 * Basic model of a piece of furniture.<br>
 * Has a world node which is the parent of a top node, which in turn is connected
 * with x, y and z rotation nodes and finally the model node.
 * 
 */
public class FurnitureModel {
	
	/** The world node (global parent) */
	protected final Node _world;
	/** Top transformable node */
	protected final Node _topNode;
	/** Node for x-axis rotation */
	protected final Node _xRotationNode;
	/** Node for y-axis rotation */
	protected final Node _yRotationNode;
	/** Node for z-axis rotation */
	protected final Node _zRotationNode;
	/** The model */
	protected Node _modelNode;
	/** The model's real world size (width, height, depth) */
	protected final float[] _size = new float[3];

	/** Thumbnail image of this piece of furniture */
	Bitmap _thumbnailBitmap;
	/** Flag to indicate whether this model has been saved */
	boolean _saved = true;
	/** This model's save file name */
	String _saveFileName;

	/**
	 * @param pWorld
	 *            the world/global node
	 * @param pModel
	 *            the model
	 * @param pWidth
	 *            model's width
	 * @param pHeight
	 *            model's height
	 * @param pDepth
	 *            model's depth
	 */
	public FurnitureModel(Node pWorld, Node pModel, float pWidth, float pHeight, float pDepth) {
		_world = pWorld;
		_topNode = new Node("furnitureTopNode");
		_xRotationNode = new Node("xRotationNode");
		_yRotationNode = new Node("yRoationNode");
		_zRotationNode = new Node("zRotationNode");
		// The chain runs world, top, x, y, z, then model. Translation on the top node moves
		// everything below it, each rotation node turns the nodes below it, and scale is set on
		// the model node only.
		pWorld.attachChild(_topNode);
		_topNode.attachChild(_xRotationNode);
		_xRotationNode.attachChild(_yRotationNode);
		_yRotationNode.attachChild(_zRotationNode);
		// With a null model, _modelNode stays unset, and getLocalScale, setLocalScale and
		// getWorldBound throw a NullPointerException until it is assigned.
		if (pModel != null) {
			_modelNode = pModel;
			_zRotationNode.attachChild(pModel);
		}
		// Order is width, height, depth; getSize returns the values in the same order.
		_size[0] = pWidth;
		_size[1] = pHeight;
		_size[2] = pDepth;
	}

	/**
	 * @return Translation of the model
	 */
	public float[] getLocalTranslation() {
		return _topNode.getLocalTranslation();
	}

	/**
	 * @param pX
	 *            x component of new translation
	 * @param pY
	 *            y comonent of new translation
	 * @param pZ
	 *            z component of new translation
	 */
	public void setLocalTranslation(float pX, float pY, float pZ) {
		_topNode.setLocalTranslation(pX, pY, pZ);
	}

	/**
	 * @return model's scaling
	 */
	public float[] getLocalScale() {
		return _modelNode.getLocalScale();
	}

	/**
	 * @param pX
	 *            x component of new scaling
	 * @param pY
	 *            y component of new scaling
	 * @param pZ
	 *            z component of new scaling
	 */
	public void setLocalScale(float pX, float pY, float pZ) {
		_modelNode.setLocalScale(pX, pY, pZ);
	}

	/**
	 * @return x-axis rotation of the model
	 */
	public float[] getLocalXRotation() {
		return _xRotationNode.getLocalRotation();
	}

	/**
	 * @return y-axis rotation of the model
	 */
	public float[] getLocalYRotation() {
		return _yRotationNode.getLocalRotation();
	}

	/**
	 * @return z-axis rotation of the model
	 */
	public float[] getLocalZRotation() {
		return _zRotationNode.getLocalRotation();
	}

	/**
	 * @param pAngle
	 *            new x-axis rotation angle
	 */
	public void setLocalXRotation(float pAngle) {
		// This replaces only the x rotation, about the unit x axis. The y and z nodes keep their
		// own angles.
		_xRotationNode.setLocalRotation(pAngle, 1.0f, 0.0f, 0.0f);
	}

	/**
	 * @param pAngle
	 *            new y-axis rotation angle
	 */
	public void setLocalYRotation(float pAngle) {
		_yRotationNode.setLocalRotation(pAngle, 0.0f, 1.0f, 0.0f);
	}

	/**
	 * @param pAngle
	 *            new z-axis rotation angle
	 */
	public void setLocalZRotation(float pAngle) {
		_zRotationNode.setLocalRotation(pAngle, 0.0f, 0.0f, 1.0f);
	}

	/***
	 * call updateTransform on top node
	 */
	public void updateTransform() {
		_topNode.updateTransform();
	}

	/**
	 * calculate model's world bounds and return them
	 * @return model's world bounds
	 */
	public AABBox getWorldBound() {
		// The bound is refreshed before it is read, so it follows the latest transform of the
		// model node.
		_modelNode.updateWorldBound(false);
		return _modelNode.getWorldBound();
	}

	/**
	 * @return the model's width, height and depth
	 */
	public float[] getSize() {
		// This is the stored array itself, so writing into it changes this model's size.
		return _size;
	}
}
