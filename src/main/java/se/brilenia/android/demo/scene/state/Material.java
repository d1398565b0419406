/*
 * Sets the OpenGL ES fixed-function material of front and back faces from four RGBA colours and a
 * shininess. It skips every GL call when the same instance was the last one applied. All instances
 * share the static applied reference, so it must be cleared whenever the GL state it mirrors may
 * no longer hold.
 */
package se.brilenia.android.demo.scene.state;

import javax.microedition.khronos.opengles.GL10;

/**
 * Surface colours of a mesh. The material applied last is remembered so that meshes sharing it
 * set it only once.
 */
public class Material
{
	/**
	 * Compared by identity. A setter called on the material that is currently applied reaches GL
	 * only after another material or clearMaterial resets this.
	 */
	private static Material applied;

	private float[] ambient = { 0.2f, 0.2f, 0.2f, 1 };
	private float[] diffuse = { 0.8f, 0.8f, 0.8f, 1 };
	private float[] specular = { 0, 0, 0, 1 };
	private float[] emission = { 0, 0, 0, 1 };
	private float shininess;

	/**
	 * Forgets which material was applied, so that the next draw sets its material again, e.g. in
	 * a new GL context. It makes no GL call.
	 */
	public static void clearMaterial()
	{
		applied = null;
	}

	public void setAmbient(float red, float green, float blue, float alpha)
	{
		setAmbient(new float[] { red, green, blue, alpha });
	}

	public void setAmbient(float[] color)
	{
		// Cloned so that later edits of the caller's array leave the material unchanged.
		// glMaterialfv reads four values from index 0, so the array needs at least four.
		ambient = color.clone();
	}

	public void setDiffuse(float red, float green, float blue, float alpha)
	{
		setDiffuse(new float[] { red, green, blue, alpha });
	}

	public void setDiffuse(float[] color)
	{
		diffuse = color.clone();
	}

	public void setSpecular(float red, float green, float blue, float alpha)
	{
		setSpecular(new float[] { red, green, blue, alpha });
	}

	public void setSpecular(float[] color)
	{
		specular = color.clone();
	}

	public void setEmission(float[] color)
	{
		emission = color.clone();
	}

	public void setShininess(float shininess_)
	{
		shininess = shininess_;
	}

	public void apply(GL10 gl)
	{
		if (applied == this)
			return;
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, ambient, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, diffuse, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, specular, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, emission, 0);
		gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, shininess);
		applied = this;
	}
}
