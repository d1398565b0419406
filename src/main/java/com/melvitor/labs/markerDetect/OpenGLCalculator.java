package com.melvitor.labs.markerDetect;

/**
 * Any direction other than WORLD_TO_CAMERA is handled as CAMERA_TO_WORLD.
 */
public class OpenGLCalculator {

	private double[][] rotation;
	private double[]   translation;
	private double[][] iR;
	
	private int direction;
	
	public final static int WORLD_TO_CAMERA = 0;
	public final static int CAMERA_TO_WORLD = 1;
	
	public OpenGLCalculator(double[][] rotation, double[] translation, int direction) {
		this.rotation = rotation;
		this.translation = translation;
		this.direction=direction;
	}
	
	/**
	 * In case of a openGL implementation, the Y value has to be in direction of the 
	 * up vector of the camera, and the z value of the camera is in the direction
	 * of the viewing vector. Hence if the normal pose matrix from the AR Library
	 * is used, we get the transposed values starting from the position in the 
	 * OpenGL system cam = transpose([x, y, z]) to the position in the library system
	 * given by cam = transpose([x, -z, y])
	 * 
	 * Using the direction information, we can calculate the in the correct direction
	 * rotation matrix from the Library and get the position of the camera in the 
	 * OpenGL world. 
	 * @return camXYZ - [0], [1] and [2] correspond to the x, y and z 
	 * coordinates of the camera, respectively
	 */
	public double[] getOpenGLCamXYZ() {

		double[] camXYZ;
		
		// Currently, the position is shifted, because we work in the Library world - hence 
		// we would have to convert the matrix:
		
		if (direction == WORLD_TO_CAMERA) {
			// The inverse is computed on first use and then reused by all three getters.
			if (iR == null)
				iR = ImageUtils.inverse3x3Matrix(rotation);
			
			// Camera position in the world is -R⁻¹·t.
			camXYZ = ImageUtils.multiplyMatrix(ImageUtils.multiplyMatrix(iR, translation), -1.0);
		} else {
			// The clone keeps the swap below from altering the caller's translation array.
			camXYZ = translation.clone();
		}		
			
		// swap y and z (3D camera position in OpenGL coordinate) and invert z (convert from
		// left hand to right hand coordinate system
		double tmp = camXYZ[2]; camXYZ[2] = -camXYZ[1]; camXYZ[1] = tmp;
				
		return camXYZ;
	}
	
	public double[] getOpenGLCamUpVector() {
		
		double[] v = new double[] {0, -1, 0};
		double[] up;
		
		if (direction == WORLD_TO_CAMERA) {
			if (iR == null)
				iR = ImageUtils.inverse3x3Matrix(rotation);
			
			// The up vector is a direction, so only the rotation applies and no translation.
			up = ImageUtils.multiplyMatrix(iR, v);
		} else {
			up = ImageUtils.multiplyMatrix(rotation, v);
		}		
		
		// swap y and z (up vector in OpenGL coordinate) and invert z (convert from
		// left hand to right hand coordinate system
		double tmp = up[2]; up[2] = -up[1]; up[1] = tmp;
		
		return up;
		
	}
	
	public double[] getOpenGlLookAt() {
		
		// A point on the camera's viewing axis, in camera coordinates.
		double[] lookAt = new double[] {0, 0, 200};
		
		if (direction == WORLD_TO_CAMERA) {
			if (iR == null)
				iR = ImageUtils.inverse3x3Matrix(rotation);
			// This computes R⁻¹·(p − t), mapping the camera-frame point into the world.
			lookAt = ImageUtils.subtractVector(ImageUtils.multiplyMatrix(iR, lookAt), ImageUtils.multiplyMatrix(iR,translation));
		} else {
			lookAt = ImageUtils.addVector(ImageUtils.multiplyMatrix(rotation, lookAt), translation);
		}
		
		// swap y and z (lookAt position in OpenGL coordinate) and invert z (convert from
		// left hand to right hand coordinate system
		double tmp = lookAt[2]; lookAt[2] = -lookAt[1]; lookAt[1] = tmp;
		
		return lookAt;
	}
		
}
