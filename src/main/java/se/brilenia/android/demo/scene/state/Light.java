/*
 * Holds position, spot direction and colour values, changed by copying, and pushes them all to one
 * GL light in apply. GL transforms the position by the modelview at the moment glLightfv is
 * called, so apply must run while that matrix holds only the viewing transform for the position to
 * stay in world coordinates.
 */
package se.brilenia.android.demo.scene.state;

import javax.microedition.khronos.opengles.GL10;

/** A light source in world coordinates. */
public class Light
{
	/**
	 * The default w = 0 makes the light directional, shining from +z.
	 */
	private final float[] position = { 0, 0, 1, 0 };
	private final float[] spotDirection = { 0, 0, -1 };
	private final float[] ambient = { 0, 0, 0, 1 };
	private final float[] diffuse = { 1, 1, 1, 1 };
	private final float[] specular = { 1, 1, 1, 1 };

	public void setPosition(float x, float y, float z, float w)
	{
		set(position, x, y, z, w);
	}

	public void setSpotDirection(float x, float y, float z)
	{
		set(spotDirection, x, y, z);
	}

	public void setAmbient(float red, float green, float blue, float alpha)
	{
		set(ambient, red, green, blue, alpha);
	}

	public void setDiffuse(float red, float green, float blue, float alpha)
	{
		set(diffuse, red, green, blue, alpha);
	}

	public void setSpecular(float red, float green, float blue, float alpha)
	{
		set(specular, red, green, blue, alpha);
	}

	private static void set(float[] target, float... values)
	{
		// As many values as were passed are copied, so callers must give exactly the array's
		// length.
		System.arraycopy(values, 0, target, 0, values.length);
	}

	/** Enables light with these values, under the current model view matrix. */
	public void apply(GL10 gl, int light)
	{
		gl.glEnable(light);
		gl.glLightfv(light, GL10.GL_POSITION, position, 0);
		gl.glLightfv(light, GL10.GL_SPOT_DIRECTION, spotDirection, 0);
		gl.glLightfv(light, GL10.GL_AMBIENT, ambient, 0);
		gl.glLightfv(light, GL10.GL_DIFFUSE, diffuse, 0);
		gl.glLightfv(light, GL10.GL_SPECULAR, specular, 0);
	}
}
