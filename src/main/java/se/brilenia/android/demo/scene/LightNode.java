/*
 * A Node that sets GL_LIGHT0 from its Light before drawing its children, so the light is placed
 * under the modelview that is active before any child's transform.
 */
package se.brilenia.android.demo.scene;

import javax.microedition.khronos.opengles.GL10;

import se.brilenia.android.demo.scene.state.Light;

/** The root of a scene: applies its light before drawing its children. */
public class LightNode extends Node
{
	private final Light light;

	public LightNode(String name, Light light_)
	{
		super(name);
		light = light_;
	}

	@Override
	public void draw(GL10 gl)
	{
		light.apply(gl, GL10.GL_LIGHT0);
		super.draw(gl);
	}
}
