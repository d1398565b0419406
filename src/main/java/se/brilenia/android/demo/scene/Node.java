/*
 * Keeps child spatials in a copy-on-write list and passes transform updates, bound computation,
 * drawing and GL buffer handling on to each child in turn. Every loop walks a snapshot, so a child
 * attached or detached during a walk only counts from the next walk on.
 */
package se.brilenia.android.demo.scene;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import se.brilenia.android.demo.scene.intersection.AABBox;

/**
 * A group of spatials. The children may be changed by other threads while the GL thread walks
 * them.
 */
public class Node extends Spatial
{
	private final CopyOnWriteArrayList<Spatial> children = new CopyOnWriteArrayList<Spatial>();

	public Node(String name)
	{
		super(name);
	}

	public void attachChild(Spatial child)
	{
		// addIfAbsent ignores a child that is already attached here, so the parent link is set
		// only when the child is really added.
		if (children.addIfAbsent(child))
			child.parent = this;
	}

	public void detachChild(Spatial child)
	{
		if (children.remove(child))
			child.parent = null;
	}

	public Collection<Spatial> getChildren()
	{
		return children;
	}

	@Override
	public void updateTransform()
	{
		// The node's own world matrix is updated first because each child clones it as its parent
		// matrix.
		super.updateTransform();
		for (Spatial child : children)
			child.updateTransform();
	}

	@Override
	protected AABBox computeWorldBound()
	{
		// With no children the bound stays null; merge returns the other box when one side is
		// null.
		AABBox bound = null;
		for (Spatial child : children)
		{
			child.updateWorldBound(false);
			bound = AABBox.merge(bound, child.getWorldBound());
		}
		return bound;
	}

	@Override
	public void draw(GL10 gl)
	{
		for (Spatial child : children)
			child.draw(gl);
	}

	@Override
	public void generateHardwareBuffers(GL10 gl)
	{
		for (Spatial child : children)
			child.generateHardwareBuffers(gl);
	}

	@Override
	public void freeHardwareBuffers(GL10 gl)
	{
		for (Spatial child : children)
			child.freeHardwareBuffers(gl);
	}

	@Override
	public void forgetHardwareBuffers()
	{
		for (Spatial child : children)
			child.forgetHardwareBuffers();
	}
}
