package se.brilenia.android.demo.scene.state;

import javax.microedition.khronos.opengles.GL10;

/**
 * Surface colours of a mesh. The material applied last is remembered so that meshes sharing it
 * set it only once.
 */
public class Material {
	private static Material _applied;

	private float[] _ambient = { 0.2f, 0.2f, 0.2f, 1 };
	private float[] _diffuse = { 0.8f, 0.8f, 0.8f, 1 };
	private float[] _specular = { 0, 0, 0, 1 };
	private float[] _emission = { 0, 0, 0, 1 };
	private float _shininess;

	/**
	 * Forgets which material was applied, so that the next draw sets its material again, e.g. in
	 * a new GL context. It makes no GL call.
	 */
	public static void clearMaterial() {
		_applied = null;
	}

	public void setAmbient(float pRed, float pGreen, float pBlue, float pAlpha) {
		setAmbient(new float[] { pRed, pGreen, pBlue, pAlpha });
	}

	public void setAmbient(float[] pColor) {
		_ambient = pColor.clone();
	}

	public void setDiffuse(float pRed, float pGreen, float pBlue, float pAlpha) {
		setDiffuse(new float[] { pRed, pGreen, pBlue, pAlpha });
	}

	public void setDiffuse(float[] pColor) {
		_diffuse = pColor.clone();
	}

	public void setSpecular(float pRed, float pGreen, float pBlue, float pAlpha) {
		setSpecular(new float[] { pRed, pGreen, pBlue, pAlpha });
	}

	public void setSpecular(float[] pColor) {
		_specular = pColor.clone();
	}

	public void setEmission(float[] pColor) {
		_emission = pColor.clone();
	}

	public void setShininess(float pShininess) {
		_shininess = pShininess;
	}

	public void apply(GL10 pGl) {
		if (_applied == this)
			return;
		pGl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, _ambient, 0);
		pGl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, _diffuse, 0);
		pGl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, _specular, 0);
		pGl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, _emission, 0);
		pGl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, _shininess);
		_applied = this;
	}
}
