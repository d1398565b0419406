package se.brilenia.android.demo.scene;

import javax.microedition.khronos.opengles.GL10;

import se.brilenia.android.demo.scene.state.Light;

/** The root of a scene: applies its light before drawing its children. */
public class LightNode extends Node {
	private final Light _light;

	public LightNode(String pName, Light pLight) {
		super(pName);
		_light = pLight;
	}

	@Override
	public void draw(GL10 pGl) {
		_light.apply(pGl, GL10.GL_LIGHT0);
		super.draw(pGl);
	}
}
