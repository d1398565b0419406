package se.brilenia.android.demo.scene.state;

import javax.microedition.khronos.opengles.GL10;

/** A light source in world coordinates. */
public class Light {
	private final float[] _position = { 0, 0, 1, 0 };
	private final float[] _spotDirection = { 0, 0, -1 };
	private final float[] _ambient = { 0, 0, 0, 1 };
	private final float[] _diffuse = { 1, 1, 1, 1 };
	private final float[] _specular = { 1, 1, 1, 1 };

	public void setPosition(float pX, float pY, float pZ, float pW) {
		set(_position, pX, pY, pZ, pW);
	}

	public void setSpotDirection(float pX, float pY, float pZ) {
		set(_spotDirection, pX, pY, pZ);
	}

	public void setAmbient(float pRed, float pGreen, float pBlue, float pAlpha) {
		set(_ambient, pRed, pGreen, pBlue, pAlpha);
	}

	public void setDiffuse(float pRed, float pGreen, float pBlue, float pAlpha) {
		set(_diffuse, pRed, pGreen, pBlue, pAlpha);
	}

	public void setSpecular(float pRed, float pGreen, float pBlue, float pAlpha) {
		set(_specular, pRed, pGreen, pBlue, pAlpha);
	}

	private static void set(float[] pTarget, float... pValues) {
		System.arraycopy(pValues, 0, pTarget, 0, pValues.length);
	}

	/** Enables pLight with these values, under the current model view matrix. */
	public void apply(GL10 pGl, int pLight) {
		pGl.glEnable(pLight);
		pGl.glLightfv(pLight, GL10.GL_POSITION, _position, 0);
		pGl.glLightfv(pLight, GL10.GL_SPOT_DIRECTION, _spotDirection, 0);
		pGl.glLightfv(pLight, GL10.GL_AMBIENT, _ambient, 0);
		pGl.glLightfv(pLight, GL10.GL_DIFFUSE, _diffuse, 0);
		pGl.glLightfv(pLight, GL10.GL_SPECULAR, _specular, 0);
	}
}
