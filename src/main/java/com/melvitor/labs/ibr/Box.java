/*
 * Describes a box from eight corner points and derives the per-face geometry used for texturing: a
 * unit normal, the centroid and the corner ring of each face, the box center, and the edge lengths
 * measured from the shared corner v8. All of it is computed once in the constructor and only read
 * back through the getters. Faces are indexed by the constants 1 to 6, and slot 0 of each per-face
 * array is never filled. The edge lengths are also snapped to pixel sizes of 256, 128 or 64,
 * relative to the longest edge.
 */
package com.melvitor.labs.ibr;

public class Box{
	
	private double[] v1,v2,v3,v4,v5,v6,v7,v8;//Vertices of the box
	
	/**
	 * Both arrays have FACE_ARRAY_LENGTH rows so the face constants can index them directly; row 0
	 * stays the zero vector created by the allocation.
	 */
	private double[][] faceNormals;
	private double[][] faceCenters;

	private double[] boxCenter;
	
	private double heightMm,widthMm,lengthMm;
	/**
	 * Each value is MaxDim, MaxDim/2 or MaxDim/4, chosen in the constructor from the ratio of that
	 * edge to the longest edge.
	 */
	private int heightPx,widthPx,lengthPx;
	
	public static final int FACE_ARRAY_LENGTH = 7; //Array.length of faceNormals, faceDim and faceCenters!!!
	
	public static final int FIRST_FACE = 1;
	public static final int NORTH = 1;
	public static final int SOUTH = 2;
	public static final int EAST = 3;
	public static final int WEST = 4;
	public static final int TOP = 5;
	public static final int BOTTOM = 6;
	public static final int LAST_FACE = 6; 
	
	private static int MaxDim = 256; //Maximum face dimension in pixels
	
	/**
	 * VerticesIn needs at least eight rows of at least three coordinates; the rows are kept by
	 * reference, not copied, so changing them later changes the stored vertices but not the values
	 * already derived from them.
	 */
	public Box(double[][] VerticesIn){
		
		//Vertices Definition
		v1=VerticesIn[0];
        v2=VerticesIn[1];
        v3=VerticesIn[2];
        v4=VerticesIn[3];
        v5=VerticesIn[4];
        v6=VerticesIn[5];
        v7=VerticesIn[6];
        v8=VerticesIn[7];
        
        //Box Normals
        faceNormals = new double[FACE_ARRAY_LENGTH][3];
        faceNormals[NORTH] = computeFaceNormalVector(NORTH);
        faceNormals[SOUTH] = computeFaceNormalVector(SOUTH);
        faceNormals[EAST] = computeFaceNormalVector(EAST);
        faceNormals[WEST] = computeFaceNormalVector(WEST);
        faceNormals[TOP] = computeFaceNormalVector(TOP);
        faceNormals[BOTTOM] = computeFaceNormalVector(BOTTOM);	
        
        //Centroids definition
    	faceCenters = new double[FACE_ARRAY_LENGTH][3];
    	// Each centroid averages the same four-vertex ring that getFaceVertices returns for that
    	// face.
    	faceCenters[NORTH] = mean(v2,v1,v5,v6);
    	faceCenters[SOUTH] = mean(v4,v3,v7,v8);
    	faceCenters[EAST] = mean(v3,v2,v6,v7);
    	faceCenters[WEST] = mean(v1,v4,v8,v5);
    	faceCenters[TOP] = mean(v1,v2,v3,v4);
    	faceCenters[BOTTOM] = mean(v6,v5,v8,v7);
    	
    	// Each vertex appears in exactly two of these four side faces, so the result equals the
    	// mean of all eight vertices.
    	boxCenter = mean(faceCenters[NORTH],faceCenters[SOUTH],faceCenters[EAST],faceCenters[WEST]);
    	
    	//Box Dimensions in mm..
        heightMm = norm1(subst(v4,v8));
        widthMm = norm1(subst(v7,v8));
        lengthMm = norm1(subst(v5,v8));
        
        //Mutual image Dimensions definition
        
        //Box is bigger on the Vertical Direction
        if(heightMm >= widthMm && heightMm >= lengthMm){
        	heightPx = MaxDim;
        	if(widthMm > heightMm*0.75)
        		widthPx = MaxDim;
        	else if (widthMm > heightMm*0.375)
        		widthPx = MaxDim/2;
        	else widthPx = MaxDim/4;
        	
        	if(lengthMm > heightMm*0.75)
        		lengthPx = MaxDim;
        	else if (lengthMm > heightMm*0.375)
        		lengthPx = MaxDim/2;
        	else lengthPx = MaxDim/4;
        	
        }
        
        //Box is bigger on the Width direction
        else if(widthMm > heightMm && widthMm >= lengthMm){
        	widthPx = MaxDim;
        	if(heightMm > widthMm*0.75)
        		heightPx = MaxDim;
        	else if (heightMm > widthMm*0.375)
        		heightPx = MaxDim/2;
        	else heightPx = MaxDim/4;
        	
        	if(lengthMm > widthMm*0.75)
        		lengthPx = MaxDim;
        	else if (lengthMm > widthMm*0.375)
        		lengthPx = MaxDim/2;
        	else lengthPx = MaxDim/4;
        }
        else{
        	lengthPx = MaxDim;
        	if(heightMm > lengthMm*0.75)
        		heightPx = MaxDim;
        	else if (heightMm > lengthMm*0.375)
        		heightPx = MaxDim/2;
        	else heightPx = MaxDim/4;
        	
        	if(widthMm > lengthMm*0.75)
        		widthPx = MaxDim;
        	else if (widthMm > lengthMm*0.375)
        		widthPx = MaxDim/2;
        	else widthPx = MaxDim/4;
        }
        	
	}
	
	/**
	 * The returned rows are the stored vertex arrays themselves, not copies. For an index outside
	 * 1 to 6, the result is four zero vectors.
	 */
	public double[][] getFaceVertices(int face){
		
		double[][] result = new double[4][3];
		switch(face){
			case NORTH:{
				result[0]=v2; result[1]=v1; result[2]=v5; result[3]=v6;
				break;
			}
			case SOUTH:{
				result[0]=v4; result[1]=v3; result[2]=v7; result[3]=v8;
				break;			
			}
			case EAST:{
				result[0]=v3; result[1]=v2; result[2]=v6; result[3]=v7;
				break;			
			}
			case WEST:{
				result[0]=v1; result[1]=v4; result[2]=v8; result[3]=v5;
				break;			
			}
			case TOP:{
				result[0]=v1; result[1]=v2; result[2]=v3; result[3]=v4;
				break;			
			}
			case BOTTOM:{
				result[0]=v6; result[1]=v5; result[2]=v8; result[3]=v7;
				break;			
			}
		}
		
		return result;
			
	}

	
	/**
	 * Crosses two edges that leave one corner of the face, so the normal's sign depends on the
	 * vertex order given. The result is then divided by its length; a face with zero area gives
	 * 0/0 and so NaN components.
	 */
	private double[] computeFaceNormalVector(int face) {
        
		double[] normal = {0,0,0};
        double dim;
		
		switch(face){
		case NORTH:{
			normal = cross(subst(v5,v6),subst(v2,v6));
			break;
			}
		case SOUTH:{
			normal = cross(subst(v7,v8),subst(v4,v8));
			break;
			}
		case EAST:{
			normal = cross(subst(v6,v7),subst(v3,v7));
			break;
			}
		case WEST:{
			normal = cross(subst(v8,v5),subst(v1,v5));
			break;
			}
		case TOP:{
			normal = cross(subst(v3,v4),subst(v1,v4));
			break;
			}
		case BOTTOM:{
			normal = cross(subst(v8,v7),subst(v6,v7));
			break;
			}
		}      
		dim = norm1(normal);
		normal[0] = normal[0]/dim; normal[1] = normal[1]/dim; normal[2] = normal[2]/dim; 
		
		return normal;
	}
	
	/**
	 * Returns a new vector holding a minus b.
	 */
	public static double[] subst(double[] a, double[] b){
		double[] result = {0,0,0};
		result[0] = a[0]-b[0]; result[1] = a[1]-b[1]; result[2] = a[2]-b[2];
		return result;
	}
	public static double[] cross(double[] a, double[] b){
		
		double[] result = {a[1]*b[2]-a[2]*b[1],
				   a[2]*b[0]-a[0]*b[2],
				   a[0]*b[1]-a[1]*b[0]};
		return result;
	}
	/**
	 * Euclidean length of a 3-vector.
	 */
	public static double norm1(double[] a){
		
		double n;
		n = Math.sqrt((a[0]*a[0])+(a[1]*a[1])+(a[2]*a[2]));
		return n;
	}
	public static double[] mean(double[] a, double[] b, double[] c, double[] d){
		double[] result = {0,0,0};
		result[0] = (a[0]+b[0]+c[0]+d[0])/4; 
		result[1] = (a[1]+b[1]+c[1]+d[1])/4; 
		result[2] = (a[2]+b[2]+c[2]+d[2])/4;
		return result;
	}
	


	public int getHeightInPixels(){
		return heightPx;
	}
	
	public int getWidthInPixels(){
		return widthPx;
	}
	
	public int getLengthInPixels(){
		return lengthPx;
	}
	/**
	 * Returns the stored array, so changing it changes the box; index 0 gives the zero vector and
	 * any index outside 0 to 6 throws.
	 */
	public double[] getFaceNormal(int face){
		return faceNormals[face];
	}
	
	public double[] getFaceCenter(int face){
		return faceCenters[face];
	}
	public double getWidthInMilimeters(){
		return widthMm;
	}
	public double getHeightInMilimeters(){
		return heightMm;
	}
	public double getLengthInMilimeters(){
		return lengthMm;
	}
	
	public double[] getBoxCenter(){
		return boxCenter;
	}
}
