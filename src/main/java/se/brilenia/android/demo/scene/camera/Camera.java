/*
 * Keeps a modelview matrix for each camera and one projection matrix shared by all through a
 * static field. Every setter builds a new array and publishes it with one volatile write, so a
 * thread reading a getter gets either the old or the new matrix whole.
 */
package se.brilenia.android.demo.scene.camera;

import android.opengl.Matrix;

/**
 * The viewer: its model view matrix, and the projection shared by all cameras. Matrices are
 * column-major, as OpenGL loads them.
 */
public class Camera
{
	private static volatile float[] projectionM = new float[16];
	private volatile float[] modelM = new float[16];

	public Camera()
	{
		setIdentity();
	}

	public void setIdentity()
	{
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		modelM = m;
	}

	/** As gluLookAt: the eye looks at the center, with up pointing up. */
	public void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
			float upX, float upY, float upZ)
	{
		float[] m = new float[16];
		Matrix.setLookAtM(m, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
		modelM = m;
	}

	public float[] getModelM()
	{
		return modelM;
	}

	public static void setPerspective(float fovyDegrees, int width, int height, float zNear, float zFar)
	{
		float[] m = new float[16];
		// The aspect is width divided by height as a float, so 800 by 480 gives about 1.667.
		Matrix.perspectiveM(m, 0, fovyDegrees, (float) width / height, zNear, zFar);
		projectionM = m;
	}

	public static float[] getProjectionM()
	{
		return projectionM;
	}
}
