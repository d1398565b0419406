package se.brilenia.android.demo.scene;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import se.brilenia.android.demo.scene.intersection.AABBox;

/**
 * A group of spatials. The children may be changed by other threads while the GL thread walks
 * them.
 */
public class Node extends Spatial {
	private final CopyOnWriteArrayList<Spatial> _children = new CopyOnWriteArrayList<Spatial>();

	public Node(String pName) {
		super(pName);
	}

	public void attachChild(Spatial pChild) {
		if (_children.addIfAbsent(pChild))
			pChild._parent = this;
	}

	public void detachChild(Spatial pChild) {
		if (_children.remove(pChild))
			pChild._parent = null;
	}

	public Collection<Spatial> getChildren() {
		return _children;
	}

	@Override
	public void updateTransform() {
		super.updateTransform();
		for (Spatial child : _children)
			child.updateTransform();
	}

	@Override
	protected AABBox computeWorldBound() {
		AABBox bound = null;
		for (Spatial child : _children) {
			child.updateWorldBound(false);
			bound = AABBox.merge(bound, child.getWorldBound());
		}
		return bound;
	}

	@Override
	public void draw(GL10 pGl) {
		for (Spatial child : _children)
			child.draw(pGl);
	}

	@Override
	public void generateHardwareBuffers(GL10 pGl) {
		for (Spatial child : _children)
			child.generateHardwareBuffers(pGl);
	}

	@Override
	public void freeHardwareBuffers(GL10 pGl) {
		for (Spatial child : _children)
			child.freeHardwareBuffers(pGl);
	}

	@Override
	public void forgetHardwareBuffers() {
		for (Spatial child : _children)
			child.forgetHardwareBuffers();
	}
}
