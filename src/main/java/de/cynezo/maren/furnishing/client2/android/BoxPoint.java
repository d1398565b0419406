package de.cynezo.maren.furnishing.client2.android;

import com.melvitor.labs.fivePointsMethod.FPMUtils;
import com.melvitor.labs.markerDetect.ImageUtils;

/**
 * One vertex of the box. It keeps four things: its start position on the unit box, its last
 * released position, its 3D coordinates, and its current 2D position in background-bitmap pixels.
 */
public class BoxPoint {

	static public final boolean SELECTED = true;
	static public final boolean NOT_SELECTED = !SELECTED;


	// position of the vertex on the initial unit box
	private float xUnitBox;
	private float yUnitBox;
	
	// position with valid coordinates of the point
	private float xSelected2D;
	private float ySelected2D;
	
	// has the point coordinates been determined (clicked)?
	private boolean selectedStatus;
	
	// 3D coordinates of the vertex
	private double x3D, y3D, z3D;

	// 2D coordinates of the vertex
	private float x2D, y2D;
	
	// color to visualize point on box face
	private int paintColor;
	
	
	public BoxPoint(int paintColor) {
		this.paintColor = paintColor;	
	}
	
	// duplicate other point including current color
	public BoxPoint( BoxPoint KopyMe )
	{
		// Every field is a primitive, so the copy shares no state with KopyMe. getDeepCopy relies
		// on this.
		xUnitBox = KopyMe.getXUnitBox();
		yUnitBox = KopyMe.getYUnitBox();
		xSelected2D = KopyMe.getXSelected2D();
		ySelected2D = KopyMe.getYSelected2D();
		selectedStatus = KopyMe.getSelectedStatus();
		x3D = KopyMe.getX3D();
		y3D = KopyMe.getY3D();
		z3D = KopyMe.getZ3D();
		x2D = KopyMe.getX2D();
		y2D = KopyMe.getY2D();
		paintColor = KopyMe.getColor();		
		
		
	}
	
	private double getX3D() {
		return x3D;
	}

	
	private double getY3D() {
		return y3D;
	}

	private double getZ3D() {
		return z3D;
	}

	public final void setColor( int newColor )
	{
		paintColor = newColor;
	}
	
	public final int getColor() {
		return paintColor;
	}
	
	public final float getX2D() {
		return x2D;
	}

	public final float getY2D() {
		return y2D;
	}
	
	/**
	 * Coordinates arrive as int, so 2D positions set here are always whole pixels.
	 */
	public final void set2D(int x, int y) {
		x2D = x;
		y2D = y;
	}

	public final void set3D(double x, double y, double z) {
		x3D = x;
		y3D = y;
		z3D = z;
	}
	
	public final void set3D(double[] point) {
		x3D = point[0];
		y3D = point[1];
		z3D = point[2];
	}
	
	/**
	 * camProjection must be 3x4. The homogeneous point (x, y, z, 1) is projected, divided by its
	 * third component and truncated toward zero. Example: q = (250.8, 99, 2) gives (125, 49).
	 */
	public final void calculate2dFrom3d(double[][] camProjection) {
		double[] q3D = new double[4];
		q3D[0] = x3D;
		q3D[1] = y3D;
		q3D[2] = z3D;
		q3D[3] = 1;
		
		double[] q = ImageUtils.multiplyMatrix(camProjection, q3D);
		// If q[2] is zero the quotient is infinite or NaN. The int cast then gives
		// Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
		x2D = (int) (q[0]/q[2]);
		y2D = (int) (q[1]/q[2]);
	}

	public final float getEuclideanDistanceTo(float x, float y) {
		float dist = FPMUtils.calculateEuclideanDistance(x, y, x2D, y2D);
		return dist;
	}
	
	// take actual position as initial position for labeling
	public final void copy2DtoUnitBox()
	{
		xUnitBox = x2D;
		yUnitBox = y2D;
	}

	// take actual position as initialization again 
	public final void copyUnitBoxTo2D()
	{
		x2D = xUnitBox;
		y2D = yUnitBox;
	}
		
	// make actual position the correct position
	public final void copy2DtoSelected()
	{
		xSelected2D = x2D;
		ySelected2D = y2D;
	}
	
	public final void setSelectedStatus( boolean sel )
	{
		selectedStatus = sel;
	}
	
	public final boolean getSelectedStatus()
	{
		return selectedStatus;
	}
	
	public final float getXUnitBox() { return xUnitBox; };

	public final float getYUnitBox() { return yUnitBox; };

	public final float getXSelected2D() { return xSelected2D; };

	public final float getYSelected2D() { return ySelected2D; };
	
	public BoxPoint getDeepCopy()
	{
		BoxPoint clonePoint = new BoxPoint( this );
		return clonePoint;
	}
	
	
}
