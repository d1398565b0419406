package se.brilenia.android.demo.scene.camera;

import android.opengl.Matrix;

/**
 * The viewer: its model view matrix, and the projection shared by all cameras. Matrices are
 * column-major, as OpenGL loads them.
 */
public class Camera {
	private static volatile float[] _projectionM = new float[16];
	private volatile float[] _modelM = new float[16];

	public Camera() {
		setIdentity();
	}

	public void setIdentity() {
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		_modelM = m;
	}

	/** As gluLookAt: the eye at pEye looks at pCenter, with pUp pointing up. */
	public void lookAt(float pEyeX, float pEyeY, float pEyeZ, float pCenterX, float pCenterY, float pCenterZ,
			float pUpX, float pUpY, float pUpZ) {
		float[] m = new float[16];
		Matrix.setLookAtM(m, 0, pEyeX, pEyeY, pEyeZ, pCenterX, pCenterY, pCenterZ, pUpX, pUpY, pUpZ);
		_modelM = m;
	}

	public float[] getModelM() {
		return _modelM;
	}

	public static void setPerspective(float pFovyDegrees, int pWidth, int pHeight, float pZNear, float pZFar) {
		float[] m = new float[16];
		Matrix.perspectiveM(m, 0, pFovyDegrees, (float) pWidth / pHeight, pZNear, pZFar);
		_projectionM = m;
	}

	public static float[] getProjectionM() {
		return _projectionM;
	}
}
