package de.cynezo.maren.furnishing.client2.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melvitor.labs.fivePointsMethod.FivePointsMethod;

import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox;

/**
 * Overlay that draws the eight projected box vertices and their edges over the camera preview and
 * lets the user drag them. Once at least five are selected, their released positions go to
 * FivePointsMethod to fit the box.
 */
public class BoxPointsView extends View {

	// set by user: location marker on top or bottom of parcel 
	static public final boolean MARKER_ON_TOP = true;
	static public final boolean MARKER_ON_BOTTOM = !MARKER_ON_TOP;

	// what lines to draw: only edges between selected points or all edges of the 3D box
	static public final boolean SELECTED_POINTS_EDGES = true;
	static public final boolean ALL_EDGES = !SELECTED_POINTS_EDGES;

	// line width of visible edges
	static private final int BOX_LINE_WIDTH = 4;
	
	static private final int BOX_FINE_LINE_WIDTH = 0;
	
	static private final boolean NOT_SELECTED = false;
	static private final boolean SELECTED = true;
	
	// boxpoint for moving
	static private final int POINT_SELECTION_RADIUS = 50;
	static private final int NO_POINT = -1;
	//Cyan
	static private final int EDGE_COLOR = Color.CYAN;
	// Pink [R: 255, G: 0, B: 144]
	static private final int MAGENTA = Color.rgb( 255, 0, 144);
	static private final int NON_MOVED_POINT_COLOR = MAGENTA;
	static private final int MOVED_POINT_COLOR = Color.CYAN;

	// static constants for index dereferencing
	static private final int V1 = 0;
	static private final int V2 = 1;
	static private final int V3 = 2;
	static private final int V4 = 3;
	static private final int V5 = 4;
	static private final int V6 = 5;
	static private final int V7 = 6;
	static private final int V8 = 7;
	
	static private final int NUMBER_OF_VERTICES = 8;
	static private final int NUMBER_OF_EDGES = 12;
	
	private Paint paint;
	
	private double[][] camProjection;
	/**
	 * Static, so the marker position is shared by every instance of this view.
	 */
	static private boolean markerPosition;
	private boolean draw = false;	
	
	
	// camera preview bitmap and its display area
	private Bitmap background;
	private Rect bgViewRect;
	private float scaleX;
	private float scaleY;
	private int selectedPoint = NO_POINT;
	
	private FivePointsMethod fpm;
	
	static private final int VERTEX_SIZE = 10;

	private boolean drawUnitBox = false;
	private boolean drawGlass = false;

	/**
	 * glassOffset is one sixth of the background view height. Example: 720 px gives 120 px.
	 */
	private static final double GLASS_BASE_OFFSET = 100, GLASS_OFFSET_SCALE = 1.0 / 6;
	private static final int GLASS_VERTEX_SIZE = 5;
	private static final int GLASS_SIZE = 150;
	private static final int HYSTERESIS_VALUE = 30;

	// magnifying glass frame image and its distance to the selected vertex
	private Bitmap glassOriginal;
	private int glassOffset;
	private int verticalHysteresis = 0;
	private int horizontalHysteresis = 0;

	private BoxPoint[] pointList;
	// undo operation capability
	private BoxPoint[] pointListBK;



	public BoxPointsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public BoxPointsView( Context context ) {
		super( context );
		init();
	}

	private void init()
	{
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GREEN);
		draw = false;
	
		pointList = new BoxPoint[NUMBER_OF_VERTICES];
		for( int index=0; index<=V8; index++ )
			pointList[index] = new BoxPoint( NON_MOVED_POINT_COLOR );
		
		setMarkerPosition( MARKER_ON_TOP );
		Views._boxPointsView = this;

		// magnifying glass frame image for viewing box vertex
		Bitmap glassFullSize = BitmapFactory.decodeResource( getResources(), R.drawable.glass);
		glassOriginal = Bitmap.createScaledBitmap( glassFullSize, GLASS_SIZE, GLASS_SIZE, true);
	}

	
	/**
	 * Computes P = K[R|t] assuming K is upper triangular with last row (0, 0, 1). That is why
	 * K[1][0], K[2][0] and K[2][1] do not appear and row 2 equals [R|t]. A null K keeps the
	 * previous projection, and start and reset do nothing until one is set.
	 */
	public final void setCameraProjection(double[][] R, double[] t, double[][] K)
	{
		if( K != null)
		{
			// compute camera matrix P = K [R|t] = [KR | Kt]
			camProjection = new double[3][4];
			
			camProjection[0][0] = K[0][0]*R[0][0] + K[0][1]*R[1][0] + K[0][2]*R[2][0];
			camProjection[0][1] = K[0][0]*R[0][1] + K[0][1]*R[1][1] + K[0][2]*R[2][1];
			camProjection[0][2] = K[0][0]*R[0][2] + K[0][1]*R[1][2] + K[0][2]*R[2][2];
			camProjection[0][3] = K[0][0]*t[0] + K[0][1]*t[1] + K[0][2]*t[2];
			
			camProjection[1][0] = K[1][1]*R[1][0] + K[1][2]*R[2][0];
			camProjection[1][1] = K[1][1]*R[1][1] + K[1][2]*R[2][1];
			camProjection[1][2] = K[1][1]*R[1][2] + K[1][2]*R[2][2];
			camProjection[1][3] = K[1][1]*t[1] + K[1][2]*t[2];
			
			camProjection[2][0] = R[2][0];
			camProjection[2][1] = R[2][1];
			camProjection[2][2] = R[2][2];
			camProjection[2][3] = t[2];
		
		}
	}
	
	public final void start() {		
		
		Views._measureGestureView.disableComputeButton();
		Views._measureGestureView.hideSaveModelButton();
		
		if ( camProjection != null ) {
			doInitialComputation();				
			
			invalidate();
		}
	}
	
	public final void reset() {		
		Views._measureGestureView.disableComputeButton();
		Views._measureGestureView.hideSaveModelButton();
		
		if ( camProjection != null ) {

			doInitialComputation();				
	
		
			invalidate();
		}
	}

	/**
	 * Order matters. fpm must exist before actualizeBoxModel, and each point is projected before
	 * its 2D position becomes the unit-box position and before the backup is taken.
	 */
	private void doInitialComputation() {
		fpm = new FivePointsMethod( camProjection );
		int markerSize = ModelView.getMarkerDimension(); 
		fpm.setInitialM(markerSize);
		double[][] points3D = fpm.getBoxVertices3d();
		
		actualizeBoxModel();
		
		resetSelectedStatus();		
		resetPointsColor();
		
		// actualize points
		for(int i=V1; i<=V8; i++) {
			pointList[i].set3D(points3D[i]);
			pointList[i].calculate2dFrom3d(camProjection);
			pointList[i].copy2DtoUnitBox();
		}
		// backup list of points for undo
		backupPointList();

		drawUnitBox = true;
	}
	
	/**
	 * Deep copies, so dragging points in pointList never changes the backup used by onUpAction and
	 * setBoxSizeInCm.
	 */
	private void backupPointList() {
		pointListBK = new BoxPoint[NUMBER_OF_VERTICES];
		for(int i=V1; i<=V8; i++) {
			pointListBK[i] = pointList[i].getDeepCopy();
		}
	}

	private void resetSelectedStatus() {
		for(int i=V1; i<=V8; i++) {
			pointList[i].setSelectedStatus( BoxPoint.NOT_SELECTED );
		}
	}
	
	private void resetPointsColor()
	{
		for(int i=V1; i<=V8; i++) {
			pointList[i].setColor(NON_MOVED_POINT_COLOR);
		}
	}
	
	@Override 
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(originalWidth, originalHeight);
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		// Nothing is drawn until show sets draw.
		if (draw) {
			
			// switch off the model rendering while the box points are shown
			Views._modelView.displayModel(false);
			
			canvas.drawColor( Color.TRANSPARENT );
			
			if( markerPosition == MARKER_ON_TOP )
			{
				if( drawUnitBox )
				{
					// draw edges between selected vertices
					drawEdges( SELECTED_POINTS_EDGES, canvas );
					// draw edges of the unit box
					drawUnitBoxEdges( canvas );
				}
				else
				{
					drawEdges( ALL_EDGES, canvas );
				}
				
				drawVertices( V5, V8, canvas );
				drawVertices( V1, V4, canvas );
			}
			else
			{
				if( drawUnitBox )
				{
					drawEdges( SELECTED_POINTS_EDGES, canvas );
					drawUnitBoxEdges( canvas );
				}
				else
				{
					drawEdges( ALL_EDGES, canvas );
				}

				drawVertices( V5, V8, canvas );
				drawVertices( V1, V4, canvas );
			}
			
			// drawGlass is true only between an onDownAction that found a point and the following
			// onUpAction, so selectedPoint is a valid index here.
			if( drawGlass )
			{
				int cx, cy;
				int rad = GLASS_SIZE/2;
				
				// hysteresis keeps the glass on one side while the point moves near the limits
				int canvasHeight = canvas.getHeight();
				int canvasWidth = canvas.getWidth();
				
				// the glass is placed in view pixels, like the drawn point
				double px = scaleX*pointList[selectedPoint].getX2D();
				double py = scaleY*pointList[selectedPoint].getY2D();
				
				// dynamically created glass image with shape of glass at the end
				Bitmap glass = Bitmap.createBitmap(GLASS_SIZE, GLASS_SIZE, Bitmap.Config.ARGB_8888);
				// The upper 30% of the canvas. Example: height 1000 gives 300.
				double verticalLimit = canvasHeight*0.3;
				
				if( py > verticalLimit )
				{ // glass directly above the point
					cy = (int) (py-glassOffset);
					cx = (int) px;
					verticalHysteresis = 0;
				}
				else
				{ // close to the top the glass is moved to the side
					verticalHysteresis = HYSTERESIS_VALUE;
					// phi runs from 0 at the top edge to pi/2 at the limit, so the glass swings
					// from beside the point to directly above it. Example: py = 150 with limit 300
					// gives pi/4.
					double phi = Math.PI/2*(py/verticalLimit);
					// Hysteresis: the glass moves to the left side once px reaches the middle. It
					// returns to the right side only when px is 30 px left of the middle, so it
					// does not flip back and forth there.
					if( px < canvasWidth/2-horizontalHysteresis )
					{ // middle screen not reached
						horizontalHysteresis = 0;
						cy = (int) (py-glassOffset*Math.sin(phi));
						cx = (int) (glassOffset*Math.cos(phi)+px);
					}
					else
					{
						horizontalHysteresis = HYSTERESIS_VALUE;
						cy = (int) (py-glassOffset*Math.sin(phi));
						cx = (int) (px-glassOffset*Math.cos(phi));
					}
				}
				
				// Copies a 150x150 background area centred on the point, in bitmap pixels, since 75
				// equals rad. Pixels outside the bitmap, including its last row and column, become
				// black.
				int bx = (int) pointList[selectedPoint].getX2D(), by = (int) pointList[selectedPoint].getY2D();
				for( int i=0; i<GLASS_SIZE; i++)
				{
					for( int j=0; j<GLASS_SIZE; j++)
					{
						int di = i - rad;
						int dj = j - rad;
						int x = bx-75+i, y = by-75+j;
						
						// Circle of radius sqrt(0.95)*75, about 73 px. Pixels outside it stay
						// transparent so the frame image shows through.
						if( di*di+dj*dj < 0.95*rad*rad )
						{
							if( x >= 0 && y >= 0 && x < background.getWidth()-1 && y < background.getHeight()-1 )
							{
								glass.setPixel( i, j, background.getPixel( x, y) );
							}
							else
							{
								glass.setPixel( i, j, Color.BLACK);
							}
						}
						else
						{
							glass.setPixel( i, j, Color.argb(0, 0, 0, 0) );
						}
					}
				}

				// drawBitmap takes the top-left corner, so half the size is subtracted from the
				// centre.
				canvas.drawBitmap(glass, cx-rad, cy-rad, null); // from center, to left upper corner is required
				
				canvas.drawBitmap(glassOriginal, cx-rad, cy-rad, null);
				
				paint.setColor( pointList[selectedPoint].getColor() );
				// Integer division, so the radius is 5.
				canvas.drawCircle( cx, cy, VERTEX_SIZE/2, paint);
			}
			
		}
	}
	
	private void drawVertices(int start, int stop, Canvas canvas)
	{
		for(int i=start; i<=stop; i++) {
			float x = pointList[i].getX2D();
			float y = pointList[i].getY2D();
			paint.setColor( pointList[i].getColor() );
			// Points are stored in bitmap pixels and scaled to view pixels only for drawing.
			canvas.drawCircle( scaleX*x, scaleY*y, VERTEX_SIZE, paint);
		}
	}
		
	
	private void drawEdge(int i, int j, Canvas canvas) {
		float ix = pointList[i].getX2D();
		ix *= scaleX;
		float iy = pointList[i].getY2D();
		iy *= scaleY;
		float jx = pointList[j].getX2D();
		jx *= scaleX;
		float jy = pointList[j].getY2D();
		jy *= scaleY;
		canvas.drawLine(ix, iy, jx, jy, paint);
	}

	private void drawUnitBoxEdge( int i, int j, Canvas canvas) {
		float ix = pointList[i].getXUnitBox();
		ix *= scaleX;
		float iy = pointList[i].getYUnitBox();
		iy *= scaleY;
		float jx = pointList[j].getXUnitBox();
		jx *= scaleX;
		float jy = pointList[j].getYUnitBox();
		jy *= scaleY;

		canvas.drawLine(ix, iy, jx, jy, paint);
	}
	
	/**
	 * Edge i runs from StartPointList[i] to EndPointList[i]: 12 edges in total, 4 per face plus 4
	 * connecting the faces.
	 */
	private void drawEdges(boolean bIsSelectedPointEdges, Canvas canvas) {
		// get array of corresponding edge points where each pair represents one edge
		int[] StartPointList = new int[NUMBER_OF_EDGES];
		StartPointList[0] = V5; StartPointList[1] = V6; StartPointList[2] = V7; StartPointList[3] = V8;						// face of V5..V8
		StartPointList[4] = V1; StartPointList[5] = V2; StartPointList[6] = V3; StartPointList[7] = V4;						// edges between the faces
		StartPointList[8] = V1; StartPointList[9] = V2; StartPointList[10] = V3; StartPointList[11] = V4;					// face of V1..V4
		
		int[] EndPointList = new int[NUMBER_OF_EDGES];
		EndPointList[0] = V6; EndPointList[1] = V7; EndPointList[2] = V8; EndPointList[3] = V5;								// face of V5..V8
		EndPointList[4] = V5; EndPointList[5] = V6; EndPointList[6] = V7; EndPointList[7] = V8;								// edges between the faces
		EndPointList[8] = V2; EndPointList[9] = V3; EndPointList[10] = V4; EndPointList[11] = V1;								// face of V1..V4

		
		paint.setStrokeWidth( BOX_LINE_WIDTH );
		
		paint.setColor( EDGE_COLOR );
		for( int i=0; i<NUMBER_OF_EDGES; i++)			// scan over all edges
		{
			// only draw edges connecting selected points, if requested
			if ( bIsSelectedPointEdges == SELECTED_POINTS_EDGES )
			{
				if( pointList[StartPointList[i]].getSelectedStatus() == BoxPoint.SELECTED
						&& pointList[EndPointList[i]].getSelectedStatus() == BoxPoint.SELECTED )
					drawEdge( StartPointList[i], EndPointList[i], canvas );
			}
			else
				drawEdge( StartPointList[i], EndPointList[i], canvas );
			
		}
		
		// leave no stroke style
		paint.setStrokeWidth( BOX_FINE_LINE_WIDTH );
	}
	
	private void drawUnitBoxEdges( Canvas canvas )
	{
		// get array of corresponding edge points where each pair represents one edge
		int[] StartPointList = new int[NUMBER_OF_EDGES];
		StartPointList[0] = V5; StartPointList[1] = V6; StartPointList[2] = V7; StartPointList[3] = V8;						// face of V5..V8
		StartPointList[4] = V1; StartPointList[5] = V2; StartPointList[6] = V3; StartPointList[7] = V4;						// edges between the faces
		StartPointList[8] = V1; StartPointList[9] = V2; StartPointList[10] = V3; StartPointList[11] = V4;					// face of V1..V4
		
		int[] EndPointList = new int[NUMBER_OF_EDGES];
		EndPointList[0] = V6; EndPointList[1] = V7; EndPointList[2] = V8; EndPointList[3] = V5;								// face of V5..V8
		EndPointList[4] = V5; EndPointList[5] = V6; EndPointList[6] = V7; EndPointList[7] = V8;								// edges between the faces
		EndPointList[8] = V2; EndPointList[9] = V3; EndPointList[10] = V4; EndPointList[11] = V1;								// face of V1..V4
		
		
		paint.setColor( MOVED_POINT_COLOR );
		for( int i=0; i<NUMBER_OF_EDGES; i++)
		{						// scan over all edges
			// edges between unselected points are drawn thick, all others fine
			if( pointList[StartPointList[i]].getSelectedStatus() == NOT_SELECTED
					&& pointList[EndPointList[i]].getSelectedStatus() == NOT_SELECTED )
			{
				paint.setStrokeWidth( BOX_LINE_WIDTH );
				drawUnitBoxEdge( StartPointList[i], EndPointList[i], canvas );
			}
			else
			{
				paint.setStrokeWidth( BOX_FINE_LINE_WIDTH );
				drawUnitBoxEdge( StartPointList[i], EndPointList[i], canvas );
				
			}
			
		}
		
		// remove stroke style
		paint.setStrokeWidth( BOX_FINE_LINE_WIDTH );
	}
	
	/**
	 * Only points strictly closer than 50 bitmap pixels count. On equal distance the lower index
	 * wins, and -1 equals NO_POINT.
	 */
	private int getNearestPoint( float x, float y ) {
		float dist;
		float minDist = POINT_SELECTION_RADIUS;
		int point = -1;
		
		for(int i=V1; i<=V8; i++) {
			dist = pointList[i].getEuclideanDistanceTo(x, y);
			if(dist < minDist) {
				minDist = dist;
				point = i;
			}
		}
		
		return point;
	}

	public final void hide() {
		setVisibility(View.GONE);
		draw = false;
		invalidate();
	}

	public final void show() {
		setVisibility(View.VISIBLE);
		
		setFocusable(true);
		draw = true;
	}
	

	/**
	 * Screen coordinates are divided by the scale, so setBackgroundBitmap must have run first.
	 * Touching a point selects it and colours it as moved even without a drag.
	 */
	public final boolean onDownAction( float screenX, float screenY ) {
		boolean found = false;
		
		float BitmapX, BitmapY;
		BitmapX = screenX / scaleX;
		BitmapY = screenY / scaleY;

		selectedPoint = getNearestPoint(BitmapX, BitmapY);
		
		
		setVisibility( View.VISIBLE );
		setFocusable( true );

		
		if( selectedPoint != NO_POINT )
		{
			found = true;
			
			drawGlass = true;
			
			pointList[selectedPoint].setSelectedStatus(BoxPoint.SELECTED);
			
			// visual feedback: mark the touched point as moved
			pointList[selectedPoint].setColor( MOVED_POINT_COLOR );

			if ( minSelectedPointReached() ) {
				Views._measureGestureView.enableComputeButton();
				Views._measureGestureView.hideSaveModelButton();
				Views._helpTextView.setText( Views._resources.getString(R.string.helpTextFpmReadyCompute));
			}
			else
			{
				Views._helpTextView.setText( Views._resources.getString(R.string.helpTextFpm));
			}
			
		}
		
		return found;
	}
	
	/**
	 * The point follows the finger even beyond the background width. The return value only reports
	 * that the touch left that area.
	 */
	public final boolean onScrollAction( int screenX, int screenY )
	{
		boolean changedInputToUpperFace = false;

		// screen coordinates are converted to bitmap coordinates
		if(selectedPoint != NO_POINT) {
			pointList[selectedPoint].set2D( (int) (screenX / scaleX), (int) (screenY / scaleY) );
			invalidate();
		}

		// check, if the touch left the background area
		if( screenX > bgViewRect.width())
		{
			changedInputToUpperFace = true;
		}
		
		return changedInputToUpperFace;
	}

	
	/**
	 * Release outside the background restores a copy of the backup. That restores the point's
	 * status and colour from the backup as well, and the backup itself stays reusable.
	 */
	public final void onUpAction( int screenX, int screenY )
	{
		if(selectedPoint != NO_POINT) {
			if ( screenX <= bgViewRect.width() ) 
			{
				// released within the background area
				pointList[selectedPoint].copy2DtoSelected();
			} 
			else
			{
				// released outside the background area
				// reset position of point that has been moved lastly
				pointList[selectedPoint] = pointListBK[selectedPoint].getDeepCopy();
			}
			drawGlass = false;
			invalidate();
		}
	}

	
	public final boolean minSelectedPointReached()
	{
		// Compute needs at least five of the eight vertices.
		return getNumOfSelectedPoints() >= 5;
	}

	
	private int getNumOfSelectedPoints()
	{
		int numOfSelected = 0;
		for(int i=V1; i<=V8; i++) {
			if ( pointList[i].getSelectedStatus() == BoxPoint.SELECTED )
				numOfSelected++;
		}
		return numOfSelected;		
	}


	public final void setMarkerPosition(boolean bMarkerOnTop)
	{
		markerPosition = bMarkerOnTop;
		
		if ( minSelectedPointReached() ) {
			Views._measureGestureView.enableComputeButton();
			Views._measureGestureView.hideSaveModelButton();
		}
		
		invalidate();
	}

	
	/**
	 * Returns false with no change when fewer than five points are selected. Otherwise it fits the
	 * box and repeats the fit after swapping faces until V1..V4 lie no lower on screen than
	 * V5..V8.
	 */
	public final boolean compute3dBox() {
		if ( minSelectedPointReached() ) {
			
			
			// build selected array here
			int[][] pointArray;
			int	selectedPoints = getNumOfSelectedPoints();
			boolean bStillNotConsistent = true;
			
			while(bStillNotConsistent) {
				// One row per selected point: vertex index, then released x and y truncated to
				// int.
				pointArray = new int[ selectedPoints ][3];
				int row = 0;
				for(int i=V1; i<=V8; i++) {
					if ( pointList[i].getSelectedStatus() == BoxPoint.SELECTED )
					{
						pointArray[row][0] = i;
						pointArray[row][1] = (int) pointList[i].getXSelected2D();
						pointArray[row][2] = (int) pointList[i].getYSelected2D();
						row++;
					}
				}
				
				fpm.setMarkerPosition(markerPosition);
				fpm.setPoints(pointArray);
				
				fpm.computeMeasurements();
				double[][] points3D = fpm.getBoxVertices3d();
				
				// first, replace box model with new parameter
				actualizeBoxModel();

				// actualize points
				for(int i=V1; i<=V8; i++) {
					pointList[i].set3D(points3D[i]);
					pointList[i].calculate2dFrom3d(camProjection);
				}
				
				// check marker position consistency
				double avgHeight1 = ( pointList[V1].getY2D()+pointList[V2].getY2D()+pointList[V3].getY2D()+pointList[V4].getY2D() )/4;
				double avgHeight2 = ( pointList[V5].getY2D()+pointList[V6].getY2D()+pointList[V7].getY2D()+pointList[V8].getY2D() )/4;
				
				if ( avgHeight1 > avgHeight2 ) {
					// switch point to get consistent solution
					swapPoints(V1, V5);
					swapPoints(V2, V6);					
					swapPoints(V3, V7);
					swapPoints(V4, V8);
					
					fpm.resetPoints();
					
					continue;
				} else {
					bStillNotConsistent = false;
					continue;
				}
			}

			// Clearing the moved colour makes checkComputeAndSaveModelButton offer saving rather
			// than computing.
			resetPointsColor();
			backupPointList();
			// turn on all edges, make unit box edges invisible
			drawUnitBox = false;
			
			return true;
		}
		else return false;
	}
	
	
	private void swapPoints(int p1, int p2) {
		BoxPoint dummy;
		
		dummy = pointList[p1]; 
		pointList[p1] = pointList[p2];
		pointList[p2] = dummy;
	}

	public final double[][] getBoxRotation() {
		return fpm.getBoxRotationMatrix();
	}

	
	public final double[][] getBox3DCoords() {
		return fpm.getBoxVertices3d();
	}


	/**
	 * Scale from bitmap to view pixels. Example: view 1280x720 over a 640x360 bitmap gives 2.0 in
	 * both directions and a glassOffset of 120.
	 */
	public final void setBackgroundBitmap(Bitmap previewBitmap) {
		background = previewBitmap;
		bgViewRect = Views._markerView._viewRect;
		scaleX = (float) bgViewRect.width() / background.getWidth();
		scaleY = (float) bgViewRect.height() / background.getHeight();
		glassOffset = (int) (bgViewRect.height() * GLASS_OFFSET_SCALE);
	}

	
	/**
	 * Needs fpm, so start or reset must have run. fpm receives width before height, unlike this
	 * method's parameter order.
	 */
	public void setBoxSizeInCm(float length, float height, float width)
	{
		// restore the backup, will be overwritten at real new computation
		pointList = pointListBK;
		
		fpm.setSizeParameters( length, width, height );
		
		double[][] points3D = fpm.getBoxVertices3d();
		actualizeBoxModel();
		
		// actualize points
		for(int i=V1; i<=V8; i++) {
			pointList[i].set3D(points3D[i]);
			pointList[i].calculate2dFrom3d(camProjection);
			// reset unit box to new format
			if( drawUnitBox )
				pointList[i].copy2DtoUnitBox();
		}
		
		resetSelectedStatus();
		resetPointsColor();
		backupPointList();
		
		invalidate();
	}
	
	/**
	 * Scale per axis is fitted size over model size. The fitter's y and z swap places for the
	 * model: its y becomes the model's negated z. Example: dimensions (60, 40, 30) on a unit model
	 * give scale (60, 30, 40).
	 */
	public void actualizeBoxModel() {
		FurnitureModel model = Views._modelView._model;
		float[] s = fpm.getBoxDimensions();
		float[] r = model.getSize();
		float ix = s[0]/r[0];
		float iy = s[1]/r[1];
		float iz = s[2]/r[2];
		model.setLocalScale( ix, iz, iy );
		
		if( model instanceof WireFrameBox )
		{
			((WireFrameBox)model).setHasDimension(true);
		}

		double[] bt = fpm.getBoxTranslation();
		model.setLocalTranslation( (float)bt[0], (float)bt[2], -1*(float)bt[1] );
		
		float br = fpm.getBoxRotationAngle();
		model.setLocalYRotation(br);
		Views._modelView.updateTransform();
		Views._modelView.requestRender();
	}
	
	
	
	/**
	 * A point in the moved colour has been touched since the last compute or reset. Only then is
	 * recomputing offered instead of saving.
	 */
	public void checkComputeAndSaveModelButton() {
		
		if ( minSelectedPointReached() ) {
			boolean bMovedPoints = false;
			
			for(int i=V1; i<=V8; i++) {
				if( pointList[i].getColor() == MOVED_POINT_COLOR ) {
					bMovedPoints = true;
					break;
				}
			}
			
			if ( bMovedPoints )
			{
				// enable computation with moved points
				Views._measureGestureView.enableComputeButton();
				Views._measureGestureView.hideSaveModelButton();
			}
			else
			{
				// no points moved, but enough selected to save the model
				Views._measureGestureView.disableComputeButton();
				Views._measureGestureView.showSaveModelButton();
			}
			
		}
		else
		{
			Views._measureGestureView.disableComputeButton();
			Views._measureGestureView.hideSaveModelButton();
		}

	}

}
