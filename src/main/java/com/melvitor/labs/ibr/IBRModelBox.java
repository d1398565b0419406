/*
 * Builds per-face textures for a box from a series of camera images. The constructor sets the
 * pixel size of each face from the Box. Each processNewImage call derives the camera position and
 * the projection matrix from the given pose. It marks a face visible when the camera lies on the
 * side its normal points to, and feeds the image into that face's FaceData. FaceData objects
 * persist across calls, so the returned array holds a texture for every face seen in any image so
 * far.
 */
package com.melvitor.labs.ibr;

import android.util.Log;

import com.melvitor.labs.markerDetect.ImageUtils;

public class IBRModelBox{
	
	//We need to store an Image and its associated Information for each face of this box

	private FaceData[] faceDataList = new FaceData[7];//Indexed by face, 1 to 6 as in Box.java
	
	/**
	 * Per face, entry 0 is the horizontal size and entry 1 the vertical size: width by height for
	 * north and south, length by height for east and west, and width by length for top and bottom.
	 */
	private int[][] FaceDim; //Storing the 6 Images dimensions for each face
	private Box box; 
	
	private double[][] cameraMatrix;
	
	public static final int FACE_ARRAY_LENGTH = Box.FACE_ARRAY_LENGTH; //Array.length of faceNormals, faceDim and faceCenters!!!
	
	public static final int FIRST_FACE = Box.FIRST_FACE;
	public static final int NORTH = Box.NORTH;
	public static final int SOUTH = Box.SOUTH;
	public static final int EAST = Box.EAST;
	public static final int WEST = Box.WEST;
	public static final int TOP = Box.TOP;
	public static final int BOTTOM = Box.BOTTOM;
	public static final int LAST_FACE = Box.LAST_FACE; 
	
	/**
	 * Counts every processNewImage call, whether or not any face was visible; the running count
	 * goes to FaceData with each image.
	 */
	private int numImages =0;
	
	public IBRModelBox(double[][] VerticesIn, double[][] cameraMatIn){
		
		box = new Box(VerticesIn);
		
		cameraMatrix = cameraMatIn;
		        
        int heightPx = box.getHeightInPixels();
        int widthPx = box.getWidthInPixels();
        int lengthPx = box.getLengthInPixels();
        
        FaceDim = new int[FACE_ARRAY_LENGTH][2];
    
        FaceDim[NORTH][0]=FaceDim[SOUTH][0]=widthPx;
        FaceDim[NORTH][1]=FaceDim[SOUTH][1]=heightPx; 
        FaceDim[EAST][0]=FaceDim[WEST][0]=lengthPx; 
        FaceDim[EAST][1]=FaceDim[WEST][1]=heightPx; 
        FaceDim[TOP][0]=FaceDim[BOTTOM][0]=widthPx; 
        FaceDim[TOP][1]=FaceDim[BOTTOM][1]=lengthPx;
        
	}
	
	/**
	 * rotmat must be an invertible 3x3 matrix and transvec a 3-vector, the pose mapping box
	 * coordinates into the camera frame.
	 */
	public Texture[] processNewImage(Texture image, double[][] rotmat, double[] transvec){
				
		numImages++;

		boolean[] Face_Appearances=new boolean[FACE_ARRAY_LENGTH]; //Matrix for appearance information of the Faces in the box
		
		//Camera Orientation and position derivates:
		double rotmat_inv[][] = ImageUtils.inverse3x3Matrix(rotmat);
		// Inverts x_cam = R·x + t at x_cam = 0, giving camera position -R⁻¹·t in box coordinates.
		double camPos[] = ImageUtils.multiplyMatrix(ImageUtils.multiplyMatrix(rotmat_inv,transvec),-1.0);
		double scalprod;//Dot Product between direction to camera and face normal
		
		double[][] P_total = computeProjectionMatrix(cameraMatrix,rotmat,transvec);
		
		String face = "error";
	
        //Verify all six faces individually for appearance

		for(int i=FIRST_FACE;i<=LAST_FACE;i++){
			switch(i){	
				case 1:
					face = "North";
					break;
				case 2:
					face = "South";
					break;	
				case 3:
					face = "East";
					break;
				case 4:
					face = "West";
					break;
				case 5:
					face = "Top";
					break;
				case 6:
					face = "Bottom";
					break;
			}
			// The cosine between the face normal and the direction from the face center to the
			// camera; a positive value means the camera is in front of the face. The same value is
			// passed on to FaceData.
			scalprod = dotProduct(normalize(ImageUtils.subtractVector(camPos,box.getFaceCenter(i))),
								  box.getFaceNormal(i));		
			if(scalprod>0){
				Face_Appearances[i]=true;
			}else Face_Appearances[i]=false;
			
			if(Face_Appearances[i]){ 
				Log.v("Lukas","Face"+face+"Visible");
				// A face's FaceData is created on its first sighting and reused afterward.
				if(faceDataList[i]==null) faceDataList[i] = new FaceData(FaceDim[i][0],FaceDim[i][1],i);
				faceDataList[i].addNewData(image, P_total, box.getFaceVertices(i), scalprod, numImages);
			}
			
		}
		
		Texture[] textureArray = createArray(); 
		
		return textureArray;
		
	}
		
	/**
	 * Textures come in face-index order, one for each face that has data, including faces not
	 * visible in the latest image.
	 */
	private Texture[] createArray() {
		int numOfTextures = 0; 
		for(int i=FIRST_FACE;i<=LAST_FACE;i++){
			if(faceDataList[i]!=null) numOfTextures++;
		}
		
		Texture[] array = new Texture[numOfTextures];
		int k=0;
		for(int i=FIRST_FACE;i<=LAST_FACE;i++){
			if(faceDataList[i]!=null) {
				array[k]=faceDataList[i].getTexture();
				k++;
			}
		}
		return array;
	}
	
	/**
	 * Forms P = K·[R|t] for a 3x4 result. Only the upper-triangular entries of K are read, and its
	 * last row is taken as (0, 0, 1).
	 */
	public static double[][]  computeProjectionMatrix(double[][] K, double[][] R, double[] t){
		
		double[][] P = new double[3][4];
		P[0][0] = K[0][0]*R[0][0] + K[0][1]*R[1][0] + K[0][2]*R[2][0];
		P[0][1] = K[0][0]*R[0][1] + K[0][1]*R[1][1] + K[0][2]*R[2][1];
		P[0][2] = K[0][0]*R[0][2] + K[0][1]*R[1][2] + K[0][2]*R[2][2];
		P[0][3] = K[0][0]*t[0]    + K[0][1]*t[1]    + K[0][2]*t[2];
		
		P[1][0] = K[1][1]*R[1][0] + K[1][2]*R[2][0];
		P[1][1] = K[1][1]*R[1][1] + K[1][2]*R[2][1];
		P[1][2] = K[1][1]*R[1][2] + K[1][2]*R[2][2];
		P[1][3] = K[1][1]*t[1]    + K[1][2]*t[2];
		
		P[2][0] = R[2][0];
		P[2][1] = R[2][1];
		P[2][2] = R[2][2];
		P[2][3] = t[2];
		
		return P;
	}
	
		
	/**
	 * A zero-length input, such as a camera placed exactly at a face center, divides 0 by 0 and
	 * gives NaN components.
	 */
	public static double[] normalize(double[] vi)
	{
		double[] vo = new double[3];
		double sqDotProduct = Math.sqrt(dotProduct(vi,vi));
		vo[0] = vi[0]/sqDotProduct;
		vo[1] = vi[1]/sqDotProduct;
		vo[2] = vi[2]/sqDotProduct;
		return vo;
	}
	
	public static double dotProduct(double[] v1,double[] v2){
		
		double result = (v1[0]*v2[0]+v1[1]*v2[1]+v1[2]*v2[2]);
		
		return result;
	}
    
}
