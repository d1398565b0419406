package com.melvitor.labs.markerDetect;

/**
 * Finds the four corners of a labelled marker inside its bounding box. It walks the box sides
 * clockwise, fits edge lines to sampled outline pixels, intersects them, and orders the corners
 * using the marker's three hole centroids. A line is [A, B, C, T], meaning A*x + B*y + C = 0
 * fitted from T samples.
 */
public class CornerDetector {
	/**
	 * Side indices are in clockwise order, so (borderIdx + 1) % 4 is the next side clockwise.
	 */
	private final static int TOP 		= 0;
	private final static int RIGHT 		= 1;
	private final static int BOTTOM 	= 2;
	private final static int LEFT 		= 3;
	
	// workaround for the detection of stretched images, the detection of the edges is basically one dimensional
	// so only on the one stretched dimensions subsampling may occurs.
	private boolean doIntensiveSampling = false;
	/**
	 * This is read only in the intensive path; normal sampling always passes false.
	 */
	private boolean enableDistanceConstraint = true;
	
	// how many intensive samples should be used at max.
	// this is required, as in the case of intensive sampling the detection of the line which stands
	// most orth. to the initial line may be more stable using only the maxNumIntensiveSamples points first.
	private int maxNumIntensiveSamples = 10;
	
	// probe-interval related to the marker box diagonal
	private double samplingIntensive = 0.01;
	private double samplingNormal = 0.02;
	
	// related to x or y size of bounding box
	private double minCornerDistance = 0.1;
	
	private int numLineFittingIterations = 2;
	
	// should not reject any valid line
	private double minStartEndPointLength = 0.3;
	
	// the degrees between two parallel lines must not be greater than this value),
	// used to merge/prune parallel lines which are detected on the same side
	private double parallelLineThreshold = 35;
	
	// in percent related to a line that must have a minimum number of samples
	// assigned to be accepted
	private double minAssignedSamples = 0.25;
	
	// min fraction of marker box diagonal which is regarded as one edge length
	private double minEdgeLength = 0.25;
	
	/**
	 * imgLabeled is indexed [y][x], and a pixel belongs to the marker when its value equals id.
	 */
	private int[][] imgLabeled;
	private Marker marker;
	private int left, top, right, bottom, width, height, id, markerBoxDiagonal;
	private int offsetNormalSampling, offsetIntensiveSampling, minEdgeLengthPx;
	
	public CornerDetector(int[][] imgLabeled, Marker marker) {
		this.imgLabeled = imgLabeled;
		this.marker = marker;
		
		// props holds the inclusive box [left, top, right, bottom], hence the +1 in width and
		// height.
		this.left = marker.props[0];
		this.top = marker.props[1];
		this.right = marker.props[2];
		this.bottom = marker.props[3];
		this.width = this.right - this.left + 1;
		this.height = this.bottom - this.top + 1;
		this.id = marker.id;
		// Example: a 100 x 50 box gives a diagonal of 111 (111.8 truncated), a normal step of 2,
		// an intensive step of 1 and a minEdgeLengthPx of 28.
		this.markerBoxDiagonal = (int)Math.sqrt((this.width*this.width) + (this.height*this.height));
		// These are clamped to at least 1 because the sample counts divide by these steps and
		// doSampling would not advance with a step of 0. They are computed once here from the
		// ratio fields.
		this.offsetNormalSampling = Math.max(1, (int)Math.round(this.samplingNormal * this.markerBoxDiagonal));
		this.offsetIntensiveSampling = Math.max(1, (int)Math.round(this.samplingIntensive * this.markerBoxDiagonal));
		this.minEdgeLengthPx = Math.max(1, (int)Math.round(this.minEdgeLength * this.markerBoxDiagonal));
	}
	
	/**
	 * Tries to find the corners of the code
	 * @return  The detected corners
	 */
	public double[][] detectCorners_Old() {
		double[][] fastCorners = null;
		
		// With 0.0 the span check is off and all four corners are set, so the copy below never
		// meets null.
		int[][] outerC = fastCornerDetect(0.0);
		fastCorners = new double[outerC.length][2];
		
		// convert corners from int to double
		for(int i = 0; i < fastCorners.length; i++) {
			fastCorners[i][0] = outerC[i][0];
			fastCorners[i][1] = outerC[i][1];
		}
		
		fastCorners = orderCorners(fastCorners);
		return fastCorners;
	}
	
	/**
	 * Corner i is the intersection of edge i with edge i+1, wrapping around. The method returns
	 * null when detectMarkerEdges finds no four edges.
	 */
	public double[][] detectCorners() {
		double[][] edges = detectMarkerEdges();
		
		if (edges != null) {
			// calc intersection points
			double[][] outerC = new double[4][2];
			
			for (int i = 0; i < edges.length; i++) {
				double[] intersectPoint = lineIntersectionPoint(edges[i], edges[(i+1)%edges.length]);
				
				if (intersectPoint == null) {
					// Parallel neighbouring edges give no intersection. The corner then becomes
					// (0,0) instead of null, so orderCorners can still index it.
					double zeroPoint[] = {0.0, 0.0};
					intersectPoint = zeroPoint;
				}
				
				outerC[i] = intersectPoint;
			}
			
			// hack
			double[] tmpP = outerC[3];
			// The edges were intersected in cyclic order, so corners 0-1-2-3 run around the
			// quadrilateral. Swapping 2 and 3 gives the grid layout orderCorners expects, where
			// 0->1 and 2->3 point the same way along opposite edges. fastCornerDetect's order
			// {top, right, left, bottom} has the same layout.
			outerC[3] = outerC[2];
			outerC[2] = tmpP;
			
			outerC = orderCorners(outerC);
			
			return outerC;
		}
		return null;
	}
	
	/**
	 * Tries to find the borders of the code
	 * @return  The detected borders or null if no borders could be found
	 */
	public double[][] detectMarkerEdges() {
		
		int[] tmpStart = findSamplingStartPoint();
		int borderIdx = 0;
		double[][] finalLines = new double[4][3];
		boolean finalCornersFound = false;
		int countValidEdges = 0;
		int countTotalEdges = 0;
		double minEdgeL = this.minStartEndPointLength*this.markerBoxDiagonal;
		
		while (!finalCornersFound) {
			
			// The side the start point lies on picks borderIdx. A box corner matches the first
			// test that fits, in the order TOP, RIGHT, BOTTOM, LEFT. If no test fits, the previous
			// value stays.
			if (tmpStart[1] == top && tmpStart[0] < right) {
				borderIdx = TOP;
			}
			else if (tmpStart[0] == right && tmpStart[1] < bottom) {
				borderIdx = RIGHT;
			}
			else if (tmpStart[1] == bottom && tmpStart[0] > left) {
				borderIdx = BOTTOM;
			}
			else if (tmpStart[0] == left && tmpStart[1] > top) {
				borderIdx = LEFT;
			}
			
			int[] tmpEnd = findSamplingEndPoint(borderIdx, true);
			
			// AI-hack
			int dx = tmpStart[0] - tmpEnd[0];
			int dy = tmpStart[1] - tmpEnd[1];
			// Example: a diagonal of 111 gives minEdgeL 33.3. A shorter span first tries the other
			// extreme of the next side. If that is still short, the walk moves on to the following
			// side, starting from that end point.
			if (Math.sqrt(dx * dx + dy * dy) < minEdgeL) {
				tmpEnd = findSamplingEndPoint(borderIdx, false);
				
				dx = tmpStart[0] - tmpEnd[0];
				dy = tmpStart[1] - tmpEnd[1];
				if (Math.sqrt(dx * dx + dy * dy) < minEdgeL) {
					borderIdx = (borderIdx + 1) % 4;
					tmpStart = tmpEnd;
					tmpEnd = findSamplingEndPoint(borderIdx, true);
				}
				
			}
			// AI-hack-end
			
			// we get one or two representing lines back
			double[][] lines = findEdgeClockwise(borderIdx, tmpStart, tmpEnd);
			// The next side starts where this one ended, so the walk continues clockwise.
			tmpStart = tmpEnd.clone();
			
			// Each pass adds at least one line, so this counter ends the loop after at most 11
			// passes. On failure marker.finalLines is left unchanged.
			countTotalEdges += lines.length;
			
			// something went totally wrong while exploring the edges.
			if (countTotalEdges > 10) {
				// set line values to null to indicate invalid marker
				finalLines = null;
				return finalLines;
			}

			// quick fix (must be improved: original lines must be merged to two lines, or split to 4 lines, etc.)
			if (countValidEdges == 3 && lines.length == 2) {
				// Only one slot remains, so at most one of the two lines is taken. lines[0] is
				// taken if it has more samples and is not parallel to the last accepted edge;
				// otherwise lines[1] is taken with no parallel check.
				if (lines[0][3] > lines[1][3] && parallelLines(finalLines[countValidEdges - 1], lines[0]) == false) {
					finalLines[countValidEdges] = lines[0];
				} else {
					finalLines[countValidEdges] = lines[1];
				} 
				countValidEdges++;
			} else {
				// handle parallel lines
				for (int i = 0; i < lines.length; i++) {
					// A line parallel to the edge accepted just before is taken to be the same
					// side and dropped. It is compared only with that one edge.
					if (countValidEdges > 0 && parallelLines(finalLines[countValidEdges-1], lines[i])) {
						// do nothing
					} else {
						finalLines[countValidEdges] = lines[i];
						countValidEdges++;
					}
				}
			}
			
			if (countValidEdges >= 4) {
				// checkIntersectionPoints may remove short edges from finalLines in place and
				// returns how many long edges remain. Only a full 4 ends the loop.
				countValidEdges = checkIntersectionPoints(finalLines);
			}
			
			if (countValidEdges >= 4) {
				finalCornersFound = true;
			}
			
		}
		
		this.marker.finalLines = finalLines;
		return finalLines;
	}
	
	/**
	 * The method tries to find 4 corners of the code by roughly scanning the surrounding bounds
	 * @param minCornerDist  Defines the min distance between two corners (relative to the bounds)
	 * @return               The corners stored in an array of length 4 ([TOP RIGHT LEFT BOTTOM])
	 */
	private int[][] fastCornerDetect(double minCornerDist) {
		// For each box side this finds the first and last marker pixel on that row or column. With
		// minCornerDist above 0, a run longer than max(minCornerDist * extent, 2) means the
		// side touches the marker along an edge rather than at a corner, and that side gives null.
		int[] topCorner = null;
		int topX1 = 0, topX2 = 0;
		
		int[] rightCorner = null;
		int rightY1 = 0, rightY2 = 0;
		
		int[] bottomCorner = null;
		int bottomX1 = 0, bottomX2 = 0;
		
		int[] leftCorner = null;
		int leftY1 = 0, leftY2 = 0;
		
		// find top corners
		for (int x=left; x <= right; x++) {
			if (this.imgLabeled[top][x] == this.id) {
				topX1 = x;
				break;
			}
		}

		for (int x=right; x >= left; x--) {
			if (this.imgLabeled[top][x] == this.id) {
				topX2 = x;
				break;
			}
		}
		
		if (minCornerDist > 0.0 && Math.abs(topX1 - topX2) > Math.max(minCornerDist*this.width, 2)) {
			topCorner = null;
		} else {
			topCorner = new int[2];
			// The run end on the box half where the run lies is taken. Example: with left 10 and
			// width 100, a run 12..14 has midpoint 13 <= 60, so x 12 is taken.
			if ((topX2 + topX1)/2  <= left + (width/2)) {
				topCorner[0] = topX1;
				topCorner[1] = top;
			} else {
				topCorner[0] = topX2;
				topCorner[1] = top;	
			}
		}
		
		// find left corners
		for (int y=top; y <= bottom; y++) {
			if (this.imgLabeled[y][left] == this.id) {
				leftY1 = y;
				break;
			}
		}
		
		for (int y=bottom; y >= top; y--) {
			if (this.imgLabeled[y][left] == this.id) {
				leftY2 = y;
				break;
			}
		}
		
		if (minCornerDist > 0.0 && Math.abs(leftY1 - leftY2) > Math.max(minCornerDist*this.height, 2)) {
			leftCorner = null;
		} else {
			leftCorner = new int[2];
			
			if ((leftY2 + leftY1)/2  <= top + (height/2)) {
				leftCorner[0] = left;
				leftCorner[1] = leftY1;
			} else {
				leftCorner[0] = left;
				leftCorner[1] = leftY2;	
			}
		}
		
		// find bottom corners
		for (int x=left; x <= right; x++) {
			if (this.imgLabeled[bottom][x] == this.id) {
				bottomX1 = x;
				break;
			}
		}
		
		for (int x=right; x >= left; x--) {
			if (this.imgLabeled[bottom][x] == this.id) {
				bottomX2 = x;
				break;
			}
		}
		
		if (minCornerDist > 0.0 && Math.abs(bottomX1 - bottomX2) > Math.max(minCornerDist*this.width, 2)) {
			bottomCorner = null;
		} else {
			bottomCorner = new int[2];
			
			if ((bottomX2 + bottomX1)/2  <= left + (width/2)) {
				bottomCorner[0] = bottomX1;
				bottomCorner[1] = bottom;
			} else {
				bottomCorner[0] = bottomX2;
				bottomCorner[1] = bottom;
			}
		}
				
		// find right corners
		for (int y=top; y <= bottom; y++) {
			if (this.imgLabeled[y][right] == this.id) {
				rightY1 = y;
				break;
			}
		}
		
		for (int y=bottom; y >= top; y--) {
			if (this.imgLabeled[y][right] == this.id) {
				rightY2 = y;
				break;
			}
		}

		if (minCornerDist > 0.0 && Math.abs(rightY1 - rightY2) > Math.max(minCornerDist*this.height, 2)) {
			rightCorner = null;
		} else {
			rightCorner = new int[2];
			
			if ((rightY2 + rightY1)/2  <= top + (height/2)) {
				rightCorner[0] = right;
				rightCorner[1] = rightY1;
			} else {
				rightCorner[0] = right;
				rightCorner[1] = rightY2;
			}
		}
		
		int[][] result = { topCorner, rightCorner, leftCorner, bottomCorner };
		
		return result;
	}
	
	/**
	 * This method tries to find a start point for sampling near one of the corners
	 * @return  The coordinates of the detected point or the pixel (0,0) if no point could be identified
	 */
	private int[] findSamplingStartPoint() {
		// This takes the first non-null fast corner in the order top, right, left, bottom. The
		// loop runs at most four times, for 0.1, 0.3, 0.5 and 0.7.
		int[] tmpStart = new int[2];
		int tmpStartIdx = 0;
		double _minCornerDist = this.minCornerDistance;
		boolean foundStart = false;
		
		while (!foundStart && _minCornerDist < 0.8) {
			// try to find a sampling StartPoint with the help of the fastCornerDetect method
			int[][] fastCorners = fastCornerDetect(_minCornerDist);
			
			for (tmpStartIdx = 0; tmpStartIdx < fastCorners.length; tmpStartIdx++) {
				if (fastCorners[tmpStartIdx] != null) {
					tmpStart = fastCorners[tmpStartIdx];
					foundStart = true;
					break;
				}
			}
			
			if (!foundStart) {
				_minCornerDist += 0.2;
			}
		}
		
		if (!foundStart) {
			// select the first marker-pixel that was found analyzing the image from left to right
			// and top to bottom
			for (int x=this.left; x <= this.right; x++) {
				if (this.imgLabeled[this.top][x] == this.id) {
					tmpStart[0] = x;
					tmpStart[1] = this.top;
					break;
				}
			}
		}
		
		// With no corner and no marker pixel in the top row this is still (0,0).
		return tmpStart;
	}
	
	/**
	 * This method tries to find an end point for sampling corresponding to a given start point
	 * @param borderIdx       The border on which the start point is located
	 * @param clockwiseSearch Defines in which direction the search should be done (clockwise or counterclockwise)
	 * @return                The detected point
	 */
	private int[] findSamplingEndPoint(int borderIdx, boolean clockwiseSearch) {
		// The end point lies on the side after borderIdx clockwise: TOP goes to the right column,
		// RIGHT to the bottom row, BOTTOM to the left column and LEFT to the top row. Clockwise
		// search takes the marker pixel nearest the corner shared with borderIdx's side, and the
		// other mode takes the one at the far end. If the scanned line holds no marker pixel, tmp
		// ends one step outside the box.
		int[] end = new int[2];
		int tmp;
		
		if (clockwiseSearch == false) {
			if (borderIdx == TOP) {
				for (tmp=this.bottom; tmp >= this.top; tmp--) {
					if (this.imgLabeled[tmp][this.right] == this.id) {
						break;
					}
				}
				end[0] = this.right;
				end[1] = tmp;
			} else if (borderIdx == RIGHT) {
				for (tmp=this.left; tmp <= this.right; tmp++) {
					if (this.imgLabeled[this.bottom][tmp] == this.id) {
						break;
					}
				}
				end[0] = tmp;
				end[1] = this.bottom;
			} else if (borderIdx == BOTTOM) {
				for (tmp=this.top; tmp <= this.bottom; tmp++) {
					if (this.imgLabeled[tmp][this.left] == this.id) {
						break;
					}
				}
				end[0] = this.left;
				end[1] = tmp;
			} else if (borderIdx == LEFT) {
				for (tmp=this.right; tmp >= this.left; tmp--) {
					if (this.imgLabeled[this.top][tmp] == this.id) {
						break;
					}
				}
				end[0] = tmp;
				end[1] = this.top;
			}
		} else {
			if (borderIdx == TOP) {
				for (tmp=this.top; tmp <= this.bottom; tmp++) {
					if (this.imgLabeled[tmp][this.right] == this.id) {
						break;
					}
				}
				end[0] = this.right;
				end[1] = tmp;
			} else if (borderIdx == RIGHT) {
				for (tmp=this.right; tmp >= this.left; tmp--) {
					if (this.imgLabeled[this.bottom][tmp] == this.id) {
						break;
					}
				}
				end[0] = tmp;
				end[1] = this.bottom;
			} else if (borderIdx == BOTTOM) {
				for (tmp=this.bottom; tmp >= this.top; tmp--) {
					if (this.imgLabeled[tmp][this.left] == this.id) {
						break;
					}
				}
				end[0] = this.left;
				end[1] = tmp;
			} else if (borderIdx == LEFT) {
				for (tmp=this.left; tmp <= this.right; tmp++) {
					if (this.imgLabeled[this.top][tmp] == this.id) {
						break;
					}
				}
				end[0] = tmp;
				end[1] = this.top;
			}
		}
		
		return end;
	}
	
	/**
	 * This method tries to find the border between the start and end point by sampling.
	 * @param borderIdx  Defines in which border the line is assumed
	 * @param start      The start point for the line finding procedure
	 * @param end        The end point for the line finding procedure
	 * @return           The detected line is represented by 4 values: [A B C T], where the line is given by Ax + By + C and T is the
	 *                       total number of samples taken
	 */
	private double[][] findEdgeClockwise(int borderIdx, int[] start, int[] end) {
		// Fits one or two lines to the outline between start on side borderIdx and end on the next
		// side clockwise. Each returned line carries its sample count in index 3.
		int numSamplesIntensiveX, numSamplesIntensiveY, numSamplesX, numSamplesY;
		int[][] samplesX = null, samplesY = null;
		double[] line1 = null, line2 = null;
		
		// Major issue solved: using these lines might cause issues in the calculation as they are used
		// as start and endpoint of the line calculation (lsqr)
		// They can be used without issue if the two lines are almost parallel. If they are more angular to each
		// other, it gets more and more worse, as in the case of 90 degrees, the point where the two resulting lines
		// would intersect is twice as far away from the center of the bounding box as the required intersection point
		if (borderIdx == TOP) {
			
			if (this.doIntensiveSampling == true) {
				numSamplesIntensiveX = Math.min((Math.abs(end[0] - start[0])/this.offsetIntensiveSampling)+1, this.maxNumIntensiveSamples);
				numSamplesIntensiveY = Math.min((Math.abs(end[1] - start[1])/this.offsetIntensiveSampling)+1, this.maxNumIntensiveSamples);
				
				int[][] samplesX1 = new int[numSamplesIntensiveX][2];
				int[][] samplesY1 = new int[numSamplesIntensiveY][2];
				
				doSampling(start, this.offsetIntensiveSampling, TOP, RIGHT, samplesX1, this.enableDistanceConstraint);
				doSampling(start, this.offsetIntensiveSampling, RIGHT, BOTTOM, samplesY1, this.enableDistanceConstraint);
				line1 = leastSquareLineFitting(samplesX1, samplesY1);
				
				int[][] samplesX2 = new int[numSamplesIntensiveX][2];
				int[][] samplesY2 = new int[numSamplesIntensiveY][2];
				
				doSampling(end, this.offsetIntensiveSampling, TOP, LEFT, samplesX2, this.enableDistanceConstraint);
				doSampling(end, this.offsetIntensiveSampling, RIGHT, TOP, samplesY2, this.enableDistanceConstraint);
				line2 = leastSquareLineFitting(samplesX2, samplesY2);
			} else {
				// The starting guesses run from start and from end to the box corner between the
				// two sides, and they carry a sample count of 0.
				int[] inBetweenBBCorner = new int[2];
				
				// top right
				inBetweenBBCorner[0] = this.right;
				inBetweenBBCorner[1] = this.top;
				
				line1 = findLineByTwoPoints(start, inBetweenBBCorner);
				line2 = findLineByTwoPoints(end, inBetweenBBCorner);
			}
			
			// Example: start (20, 0), end (100, 40) and step 2 give 41 column samples and 21 row
			// samples, so the samples span the start-to-end distance on each axis.
			numSamplesX = (Math.abs(end[0] - start[0])/this.offsetNormalSampling)+1;
			numSamplesY = (Math.abs(end[1] - start[1])/this.offsetNormalSampling)+1;
			
			// samplesX[x][0] is x position of sample [x]
			// samplesX[x][1] is y position of sample [x]
			// samplesX[x][2] shows to which line the sample is assigned
			samplesX = new int[numSamplesX][3];
			// assignSamplesToLine writes index 2, so these arrays need three columns. The
			// two-column intensive arrays only go to leastSquareLineFitting.
			samplesY = new int[numSamplesY][3];
			
			doSampling(start, this.offsetNormalSampling, TOP, RIGHT, samplesX, false);
			doSampling(start, this.offsetNormalSampling, RIGHT, BOTTOM, samplesY, false);
			
		} else if (borderIdx == RIGHT) {
			
			if (this.doIntensiveSampling == true) {
				numSamplesIntensiveX = Math.min((Math.abs(end[0] - start[0])/this.offsetIntensiveSampling)+1, this.maxNumIntensiveSamples);
				numSamplesIntensiveY = Math.min((Math.abs(end[1] - start[1])/this.offsetIntensiveSampling)+1, this.maxNumIntensiveSamples);
				
				int[][] samplesX1 = new int[numSamplesIntensiveX][2];
				int[][] samplesY1 = new int[numSamplesIntensiveY][2];
				
				doSampling(start, this.offsetIntensiveSampling, BOTTOM, LEFT, samplesX1, this.enableDistanceConstraint);
				doSampling(start, this.offsetIntensiveSampling, RIGHT, BOTTOM, samplesY1, this.enableDistanceConstraint);
				line1 = leastSquareLineFitting(samplesX1, samplesY1);
				
				int[][] samplesX2 = new int[numSamplesIntensiveX][2];
				int[][] samplesY2 = new int[numSamplesIntensiveY][2];
				
				doSampling(end, this.offsetIntensiveSampling, BOTTOM, RIGHT, samplesX2, this.enableDistanceConstraint);
				doSampling(end, this.offsetIntensiveSampling, RIGHT, TOP, samplesY2, this.enableDistanceConstraint);
				line2 = leastSquareLineFitting(samplesX2, samplesY2);
			} else {
				int[] inBetweenBBCorner = new int[2];
				
				// bottom right
				inBetweenBBCorner[0] = this.right;
				inBetweenBBCorner[1] = this.bottom;
			
				line1 = findLineByTwoPoints(start, inBetweenBBCorner);
				line2 = findLineByTwoPoints(end, inBetweenBBCorner);
			}
			
			numSamplesX = (Math.abs(end[0] - start[0])/this.offsetNormalSampling)+1;
			numSamplesY = (Math.abs(end[1] - start[1])/this.offsetNormalSampling)+1;
			
			samplesX = new int[numSamplesX][3];
			samplesY = new int[numSamplesY][3];
			
			doSampling(start, this.offsetNormalSampling, BOTTOM, LEFT, samplesX, false);
			doSampling(start, this.offsetNormalSampling, RIGHT, BOTTOM, samplesY, false);
			
		} else if (borderIdx == BOTTOM) {
			
			if (this.doIntensiveSampling == true) {
				numSamplesIntensiveX = Math.min((Math.abs(end[0] - start[0])/this.offsetIntensiveSampling)+1, this.maxNumIntensiveSamples);
				numSamplesIntensiveY = Math.min((Math.abs(end[1] - start[1])/this.offsetIntensiveSampling)+1, this.maxNumIntensiveSamples);
				
				int[][] samplesX1 = new int[numSamplesIntensiveX][2];
				int[][] samplesY1 = new int[numSamplesIntensiveY][2];
				
				doSampling(start, this.offsetIntensiveSampling, BOTTOM, LEFT, samplesX1, this.enableDistanceConstraint);
				doSampling(start, this.offsetIntensiveSampling, LEFT, TOP, samplesY1, this.enableDistanceConstraint);
				line1 = leastSquareLineFitting(samplesX1, samplesY1);
				
				int[][] samplesX2 = new int[numSamplesIntensiveX][2];
				int[][] samplesY2 = new int[numSamplesIntensiveY][2];
				
				doSampling(end, this.offsetIntensiveSampling, BOTTOM, RIGHT, samplesX2, this.enableDistanceConstraint);
				doSampling(end, this.offsetIntensiveSampling, LEFT, BOTTOM, samplesY2, this.enableDistanceConstraint);
				line2 = leastSquareLineFitting(samplesX2, samplesY2);
			} else {
				int[] inBetweenBBCorner = new int[2];
				
				// left bottom
				inBetweenBBCorner[0] = this.left;
				inBetweenBBCorner[1] = this.bottom;
			
				line1 = findLineByTwoPoints(start, inBetweenBBCorner);
				line2 = findLineByTwoPoints(end, inBetweenBBCorner);
			}
			
			numSamplesX = (Math.abs(end[0] - start[0])/this.offsetNormalSampling)+1;
			numSamplesY = (Math.abs(end[1] - start[1])/this.offsetNormalSampling)+1;
			
			samplesX = new int[numSamplesX][3];
			samplesY = new int[numSamplesY][3];
			
			doSampling(start, this.offsetNormalSampling, BOTTOM, LEFT, samplesX, false);
			doSampling(start, this.offsetNormalSampling, LEFT, TOP, samplesY, false);
			
		} else if (borderIdx == LEFT) {
			
			if (this.doIntensiveSampling == true) {
				numSamplesIntensiveX = Math.min((Math.abs(end[0] - start[0])/this.offsetIntensiveSampling)+1, this.maxNumIntensiveSamples);
				numSamplesIntensiveY = Math.min((Math.abs(end[1] - start[1])/this.offsetIntensiveSampling)+1, this.maxNumIntensiveSamples);
				
				int[][] samplesX1 = new int[numSamplesIntensiveX][2];
				int[][] samplesY1 = new int[numSamplesIntensiveY][2];
				
				doSampling(start, this.offsetIntensiveSampling, TOP, RIGHT, samplesX1, this.enableDistanceConstraint);
				doSampling(start, this.offsetIntensiveSampling, LEFT, TOP, samplesY1, this.enableDistanceConstraint);
				line1 = leastSquareLineFitting(samplesX1, samplesY1);
				
				int[][] samplesX2 = new int[numSamplesIntensiveX][2];
				int[][] samplesY2 = new int[numSamplesIntensiveY][2];
				
				doSampling(end, this.offsetIntensiveSampling, TOP, LEFT, samplesX2, this.enableDistanceConstraint);
				doSampling(end, this.offsetIntensiveSampling, LEFT, BOTTOM, samplesY2, this.enableDistanceConstraint);
				line2 = leastSquareLineFitting(samplesX2, samplesY2);
			} else {
				int[] inBetweenBBCorner = new int[2];
					
				// top left
				inBetweenBBCorner[0] = this.left;
				inBetweenBBCorner[1] = this.top;
				
				line1 = findLineByTwoPoints(start, inBetweenBBCorner);
				line2 = findLineByTwoPoints(end, inBetweenBBCorner);
			}
			
			numSamplesX = (Math.abs(end[0] - start[0])/this.offsetNormalSampling)+1;
			numSamplesY = (Math.abs(end[1] - start[1])/this.offsetNormalSampling)+1;
			
			samplesX = new int[numSamplesX][3];
			samplesY = new int[numSamplesY][3];
			
			doSampling(start, this.offsetNormalSampling, TOP, RIGHT, samplesX, false);
			doSampling(start, this.offsetNormalSampling, LEFT, TOP, samplesY, false);
		}
		
		// A fit with no samples returns null. A zero line keeps index 3 readable as 0 samples.
		if (line1 == null) {
			line1 = new double[4];
		}
		
		if (line2 == null) {
			line2 = new double[4];
		}
		
		// Each pass assigns every sample to the nearer line and refits both. A line with no
		// samples assigned keeps its previous value and count.
		for (int i = 0; i < this.numLineFittingIterations; i++) {
			
			double[][][] assignedSamples = assignSamplesToLine(line1, line2, samplesX, samplesY);
			
			if(assignedSamples[0].length > 0) {
				line1 = leastSquareLineFitting(assignedSamples[0]);
			}
			
			if(assignedSamples[1].length > 0) {
				line2 = leastSquareLineFitting(assignedSamples[1]);	
			}
		}
		
		double[] winnerLine;
		// On equal sample counts line2 wins.
		if (line1[3] > line2[3]) {
			winnerLine = line1;
		} else {
			winnerLine = line2;
		}
		
		// are both lines simply nearly parallel ?
		double[][] lines;
		if(parallelLines(line1, line2) == true) {
			lines = new double[1][];
			lines[0] = winnerLine;
		} else {
			// Example: 30 and 12 samples give 42, and 12 exceeds 10.5, so both lines are kept.
			// With 30 and 8 the total is 38, 8 is below 9.5, and only the winner is returned.
			int totalSamples = (int)(line1[3] + line2[3]);
			// each line at least must have a certain amount of samples assigned
			if (line1[3] > totalSamples*this.minAssignedSamples && line2[3] > totalSamples*this.minAssignedSamples) {
				// ok, both lines do fulfill the criteria.
				lines = new double[2][];
				lines[0] = line1;
				lines[1] = line2;
			} else {
				// no, actually we return only one line/edge, which have detected the most samples
				lines = new double[1][];
				lines[0] = winnerLine;
			}
		}
		
		return lines;
	}
	
	
	/**
	 * Reads the marker at given sampling points by moving from a specified start point in a
	 * defined direction;
	 * The loop stops the sampling if the direction points to a border of the marker box and it
	 * ends if the array is totally filled with samples, so each startPoint should be on the
	 * right border depending on direction and border you want to sample from. But the following
	 * scheme should always apply : always start at the top/bottom or left/right border of the box,
	 * don't start at a corner
	 * 
	 * @param startPoint  Defines the point at which sampling should start ([x, y])
	 * @param samplingOffset   The distance between two samples
	 * @param startingBorder   The bordering line on which the startPoint is located and sampling
	 *                           should be done
	 * @param direction        The direction to which the samples should be drawn
	 * @param samples          The array where the valid samples should be stored in
	 * @param useDistanceConstraint  check also if sampled point is within sampling distance
	 */
	private void doSampling(int[] startPoint, int samplingOffset, int startingBorder, int direction, int[][] samples, boolean useDistanceConstraint) {
		// Each sample is the first marker pixel met scanning inward from the starting border, at
		// startPoint and then one step further each time. Sampling stops once the next position
		// leaves the box, and entries not filled stay (0,0). A pixel beyond maxDist is not stored,
		// but sampling goes on. A direction not handled for the given border leaves all samples
		// untouched.
		int maxDist = samplingOffset * samples.length;
		// maxDist is the reach of a full run of steps. For example, step 1 and 10 samples give 10
		// px, which is 100 squared.
		int maxDistSquared = maxDist * maxDist;
		int tmpX = 0;
		int tmpY = 0;
		
		// |-X--------|
		// |          |
		// |          |
		// |          |
		// X--------X-|
		if (startingBorder == TOP) {
			
			if (direction == LEFT) {
				tmpX = startPoint[0];
				
				sampleX:
				for (int i=0; i < samples.length; i++) {
					
					for (int y=this.top; y <= this.bottom; y++) {
						if (this.imgLabeled[y][tmpX] == this.id) {
							
							if (useDistanceConstraint == false || withinSamplingDistance(startPoint[0], startPoint[1], tmpX, y, maxDistSquared) == true) {
								samples[i][0] = tmpX;
								samples[i][1] = y;
							}
							
							break;
						}
					}
					
					tmpX = tmpX - samplingOffset;
					
					if(tmpX < this.left) {
						break sampleX;
					}
				}
				
			} else if(direction == RIGHT) {
				// |X-------------|
				// |-------X    |
				// |            |
				// |            |
				// X------------X
				tmpX = startPoint[0];
				
				sampleX:
				for (int i=0; i < samples.length; i++) {
					
					for (int y=this.top; y <= this.bottom; y++) {
						if (this.imgLabeled[y][tmpX] == this.id) {
							
							if (useDistanceConstraint == false || withinSamplingDistance(startPoint[0], startPoint[1], tmpX, y, maxDistSquared) == true) {
								samples[i][0] = tmpX;
								samples[i][1] = y;
							}
							
							break;
						}
					}
					
					tmpX = tmpX + samplingOffset;
					
					if(tmpX > this.right) {
						break sampleX;
					}
				}
			}
		
		
		// |--------X-|
		// |          |
		// |          |
		// |          |
		// X--------X-|
		} else if (startingBorder == RIGHT) {
			
			if (direction == TOP) {
				tmpY = startPoint[1];
				
				sampleY:
				for (int i=0; i < samples.length; i++) {
					
					for (int x=this.right; x >= this.left; x--) {
						if (this.imgLabeled[tmpY][x] == this.id) {
							
							if (useDistanceConstraint == false || withinSamplingDistance(startPoint[0], startPoint[1], x, tmpY, maxDistSquared) == true) {
								samples[i][0] = x;
								samples[i][1] = tmpY;
							}
							
							break;
						}
					}
					
					tmpY = tmpY - samplingOffset;
					
					if(tmpY < this.top) {
						break sampleY;
					}
				}
				
			} else if(direction == BOTTOM) {
				tmpY = startPoint[1];
				
				sampleY:
				for (int i=0; i < samples.length; i++) {
					
					for (int x=this.right; x >= this.left; x--) {
						if (this.imgLabeled[tmpY][x] == this.id) {
							
							if (useDistanceConstraint == false || withinSamplingDistance(startPoint[0], startPoint[1], x, tmpY, maxDistSquared) == true) {
								samples[i][0] = x;
								samples[i][1] = tmpY;
							}
							
							break;
						}
					}
					
					tmpY = tmpY + samplingOffset;
					
					if(tmpY > this.bottom) {
						break sampleY;
					}
				}
			}
			
		
		// |--------------|
		// |------------X |
		// |            | |
		// X------------X-|
		} else if (startingBorder == BOTTOM) {
			
			if (direction == LEFT) {
				tmpX = startPoint[0];
				
				sampleX:
				for (int i=0; i < samples.length; i++) {
					
					for (int y=this.bottom; y >= this.top; y--) {
						if (this.imgLabeled[y][tmpX] == this.id) {
							
							if (useDistanceConstraint == false || withinSamplingDistance(startPoint[0], startPoint[1], tmpX, y, maxDistSquared) == true) {
								samples[i][0] = tmpX;
								samples[i][1] = y;
							}
							
							break;
						}
					}
					
					tmpX = tmpX - samplingOffset;
					
					if(tmpX < this.left) {
						break sampleX;
					}
				}
				
			} else if(direction == RIGHT) {
				tmpX = startPoint[0];
				
				sampleX:
				for (int i=0; i < samples.length; i++) {
					
					for (int y=this.bottom; y >= this.top; y--) {
						if (this.imgLabeled[y][tmpX] == this.id) {
							
							if (useDistanceConstraint == false || withinSamplingDistance(startPoint[0], startPoint[1], tmpX, y, maxDistSquared) == true) {
								samples[i][0] = tmpX;
								samples[i][1] = y;
							}
							
							break;
						}
					}
					
					tmpX = tmpX + samplingOffset;
					
					if(tmpX > this.right) {
						break sampleX;
					}
				}
			}
			
			
		// |-X--------X-|
		// |          | |
		// |          | |
		// |          | |
		// |----------X-|
		} else if (startingBorder == LEFT) {
			if (direction == TOP) {
			tmpY = startPoint[1];
			
			sampleY:
			for (int i=0; i < samples.length; i++) {
				
				for (int x=this.left; x <= this.right; x++) {
					if (this.imgLabeled[tmpY][x] == this.id) {
						
						if (useDistanceConstraint == false || withinSamplingDistance(startPoint[0], startPoint[1], x, tmpY, maxDistSquared) == true) {
							samples[i][0] = x;
							samples[i][1] = tmpY;
						}
						
						break;
					}
				}
				
				tmpY = tmpY - samplingOffset;
				
				if(tmpY < this.top) {
					break sampleY;
				}
			}
			
			} else if(direction == BOTTOM) {
				tmpY = startPoint[1];
				
				sampleY:
				for (int i=0; i < samples.length; i++) {
					
					for (int x=this.left; x <= this.right; x++) {
						if (this.imgLabeled[tmpY][x] == this.id) {
							
							if (useDistanceConstraint == false || withinSamplingDistance(startPoint[0], startPoint[1], x, tmpY, maxDistSquared) == true) {
								samples[i][0] = x;
								samples[i][1] = tmpY;
							}
							
							break;
						}
					}
					
					tmpY = tmpY + samplingOffset;
					
					if(tmpY > this.bottom) {
						break sampleY;
					}
				}	
			}
		}
	}

	/**
	 * Squared distances avoid a square root, and the limit is inclusive.
	 */
	private boolean withinSamplingDistance(int startX, int startY, int currX, int currY, int maxDistSquared) {
		int distSquared = (startX-currX)*(startX-currX) + (startY-currY)*(startY-currY);

		return (distSquared <= maxDistSquared);
	}
	
	/**
	 * Labels each filled sample 0 (line1) or 1 (line2) in its third column, with ties going to
	 * line1. It returns the coordinates for each line as rows [x, y, 1] ready for
	 * leastSquareLineFitting.
	 */
	private double[][][] assignSamplesToLine(double[] line1, double[] line2, int[][]... samples) {
		
		double d1, d2;
		int countL1 = 0, countL2 = 0;
		int[] p;
		
		// assign samples to 2 lines
		for(int i = 0; i < samples.length; i++) {
			for(int j = 0; j < samples[i].length; j++) {
				p = samples[i][j];
				
				// A sample still at (0,0) was never filled: doSampling stopped early, found no
				// marker pixel, or dropped it for the distance limit. Such entries are skipped, so
				// a real marker pixel at the image origin is dropped too.
				if (p[0] != 0 || p[1] != 0) {
					
					d1 = calcPointLineDistance(line1, p);
					d2 = calcPointLineDistance(line2, p);
					
					if(d2 < d1) {
						p[2] = 1;
						countL2++;
					} else {
						p[2] = 0;
						countL1++;
					}
				}
			}
		}
		
		// The arrays are sized by the counts of the first pass, so both passes must skip the same
		// samples.
		double[][] pL1 = new double[countL1][3];
		double[][] pL2 = new double[countL2][3];
		
		countL1 = 0;
		countL2 = 0;
		
		// create samples for each line which should be approximated subsequently
		for(int i = 0; i < samples.length; i++) {
			for(int j = 0; j < samples[i].length; j++) {
				p = samples[i][j];
				
				if (p[0] != 0 || p[1] != 0) {
					if (p[2] == 0) {
						pL1[countL1][0] = p[0];
						pL1[countL1][1] = p[1];
						pL1[countL1][2] = 1.0;
						
						countL1++;
					} else {
						pL2[countL2][0] = p[0];
						pL2[countL2][1] = p[1];
						pL2[countL2][2] = 1.0;
						
						countL2++;
					}
				}
			}
		}
		
		double result[][][] = { pL1, pL2 };
		
		return result;
	}
	
	/**
	 * Approximates a line through the samples by using a least square approach
	 * @param samples  The sample points
	 * @return         A line in the form Ax + By + C = 0. The fourth parameter depicts the number of used samples
	 */
	private double[] leastSquareLineFitting(int[][]... samples) {
		int numSamples = 0;
		double s[][];
		
		for(int i = 0; i < samples.length; i++) {
			for(int j = 0; j < samples[i].length; j++) {
				// This uses the same (0,0) rule as assignSamplesToLine: only filled samples are
				// counted, and with none at all the method returns null instead of fitting.
				if (samples[i][j][0] != 0 || samples[i][j][1] != 0) {
					numSamples++;
				}
			}
		}
		
		if (numSamples == 0) {
			return null;
		}
		
		s = new double[numSamples][3];
		
		// merge all samples to one Matrix
		int idx = 0;
		for(int i = 0; i < samples.length; i++) {
			int[][] tmp = samples[i];
			
			for(int j = 0; j < tmp.length; j++) {
				// check if samples exist
				if (tmp[j][0] != 0 || tmp[j][1] != 0) {
					s[idx][0] = tmp[j][0];
					s[idx][1] = tmp[j][1];
					s[idx][2] = 1.0;
					
					idx++;
				}
			}
		}
		
		return leastSquareLineFitting(s);
	}
	
	/**
	 * Approximates a line through the samples by using a least square approach
	 * @param samples  The samples to build the matrix. They have to be stored in the form s[i] = [x, y, 1]
	 * @return         A line in the form Ax + By + C = 0
	 */
	private double[] leastSquareLineFitting(double[][] samples) {
		
		int numSamples = samples.length;
		double[] s = new double[3];
		double[][] V = new double[3][3];
		
		// Each row of samples is [x, y, 1]. The column of V that belongs to the smallest value in
		// s is taken as [A, B, C], the line that keeps A*x + B*y + C closest to zero over all
		// rows.
		MySVD.svd(samples, s, V);
		
		// get index of lowest eigenvalue
		int lowestEVCol = 0;
		// The comparisons are strict, so on a tie for the smallest value the lower index wins,
		// with column 0 as the default.
		if (s[1] < s[0] && s[1] < s[2]) {
			lowestEVCol = 1;
		} else if (s[2] < s[0] && s[2] < s[1]) {
			lowestEVCol = 2;
		}
		
		// extract the row which corresponds to the lowest eigenvalue ( = column value)
		double line[] = ImageUtils.extractMatrixColumn(V, lowestEVCol);
		
		return addNumSamplesInfoToLine(line, numSamples);
	}
	
	/**
	 * Orders the given corner array, so the first corner is the one closest to the top-left corner,
	 * the second one is the closest to the top-right, etc.
	 * @param outerC  The current ordering of the Corners
	 * @return        Returns the reordered array
	 */
	private double[][] orderCorners(double[][] outerC) {
		
		// First we determine the orientation of the code using the three centroids
		double[][] centroids = findHoleCentroids();
		
		// Average the direction using the corresponding lines that have to be parallel:
		// f(x) = corner1-w0 * a - corner2-w1 * b
		// f(x) = 0
		// a = b
		double[][] outerEdgeDir = new double[2][2];
		
		// Both sums assume that grid layout. c1-c0 and c3-c2 are opposite edges pointing the same
		// way, and so are c2-c0 and c3-c1, so averaging them does not cancel out.
		outerEdgeDir[0][0] = ((outerC[1][0] - outerC[0][0]) + (outerC[3][0] - outerC[2][0]))/2.0;
		outerEdgeDir[0][1] = ((outerC[1][1] - outerC[0][1]) + (outerC[3][1] - outerC[2][1]))/2.0;
		
		outerEdgeDir[1][0] = ((outerC[2][0] - outerC[0][0]) + (outerC[3][0] - outerC[1][0]))/2.0;
		outerEdgeDir[1][1] = ((outerC[2][1] - outerC[0][1]) + (outerC[3][1] - outerC[1][1]))/2.0;
		
		// Analyze direction vectors between the three hole centroids
		double[][] centroidDir = new double[3][2];
		// 0 to 1
		centroidDir[0][0] = centroids[1][0] - centroids[0][0];
		centroidDir[0][1] = centroids[1][1] - centroids[0][1];
		// 0 to 2
		centroidDir[1][0] = centroids[2][0] - centroids[0][0];
		centroidDir[1][1] = centroids[2][1] - centroids[0][1];
		// 2 to 1
		centroidDir[2][0] = centroids[1][0] - centroids[2][0];
		centroidDir[2][1] = centroids[1][1] - centroids[2][1];
		
		// Calc angles between the vectors
		double angle;
		double maxAngle = 0;
		int edgeDirIdx = 0;
		int baseDirIdx = 0;
		
		// find maxAngles/most aligned direction vectors
		for (int i = 0; i < centroidDir.length; i++) {
			for (int j = 0; j < outerEdgeDir.length; j++) {
				
				// This is the absolute cosine, not an angle, so the largest value marks the
				// centroid pair most aligned with an outer edge direction. If no value exceeds 0,
				// pair 0 and edge direction 0 are kept.
				angle  = Math.abs(((centroidDir[i][0] * outerEdgeDir[j][0]) + (centroidDir[i][1] * outerEdgeDir[j][1])));
				angle /= norm(centroidDir[i]) * norm(outerEdgeDir[j]);
				
				if (angle > maxAngle) {
					maxAngle = angle;
					
					baseDirIdx = i;
					edgeDirIdx = j;
				}
			}
		}
		
		// determine midpoint of the two centroids which are connected by the most aligned direction vector
		double[] midBase = new double[2];
		
		// used indices as base point line
		int[] baseIdx = new int[2];
		// the island which does not belong to this line
		int nonBaseIdx = -1;
		
		if (baseDirIdx == 0) {
			midBase[0] = (centroids[1][0] + centroids[0][0])/2.0;
			midBase[1] = (centroids[1][1] + centroids[0][1])/2.0;
			// 0 to 1
			baseIdx[0] = 0;
			baseIdx[1] = 1;
			nonBaseIdx = 2;
		} else if(baseDirIdx == 1) {
			midBase[0] = (centroids[2][0] + centroids[0][0])/2.0;
			midBase[1] = (centroids[2][1] + centroids[0][1])/2.0;
			// 0 to 2
			baseIdx[0] = 0;
			baseIdx[1] = 2;
			nonBaseIdx = 1;
		} else {
			midBase[0] = (centroids[2][0] + centroids[1][0])/2.0;
			midBase[1] = (centroids[2][1] + centroids[1][1])/2.0;
			// 2 to 1
			baseIdx[0] = 1;
			baseIdx[1] = 2;
			nonBaseIdx = 0;
		}
		
		// initial order is irrelevant, we reorder it clockwise here
		double[][] newCorners = new double[4][2];
		
		// In every branch below, corners 2 and 3 of the result lie on the outer edge whose
		// midpoint is nearest midBase. That is one of the two edges running alongside the base
		// centroid pair. On equal distances the else branch is taken.
		if (edgeDirIdx == 0) {
			// determine midpoint of both lines that are more close to being parallel
			double[] mid01 = new double[2];
			
			mid01[0] = (outerC[1][0] + outerC[0][0])/2.0;
			mid01[1] = (outerC[1][1] + outerC[0][1])/2.0;
			
			double[] mid23 = new double[2];
			
			mid23[0] = (outerC[3][0] + outerC[2][0])/2.0;
			mid23[1] = (outerC[3][1] + outerC[2][1])/2.0;
			
			// now check which of the two outer edges next to the midBase line is closer to the point midBase
			if(distance(midBase, mid01) < distance(midBase, mid23)) {
				/*
				 *    0/1
				 *    p1
				 *    ||
				 *    ||
				 *    p0
				 * 	 3/2
				 */
				newCorners[0] = outerC[3];
				newCorners[1] = outerC[2];
				newCorners[2] = outerC[1];
				newCorners[3] = outerC[0];
			} else {
				/*
				 * 	 0/1
				 *    p0
				 *    ||
				 *    ||
				 *    p1
				 * 	 2/3
				 */
				newCorners[0] = outerC[0];
				newCorners[1] = outerC[1];
				newCorners[2] = outerC[2];
				newCorners[3] = outerC[3];
			}
			
		} else {
			// determine midpoint of both lines that are more close to being parallel
			double[] mid02 = new double[2];
			
			mid02[0] = Math.round((outerC[2][0] + outerC[0][0])/2.0);
			mid02[1] = Math.round((outerC[2][1] + outerC[0][1])/2.0);
			
			double[] mid13 = new double[2];
			
			mid13[0] = (outerC[3][0] + outerC[1][0])/2.0;
			mid13[1] = (outerC[3][1] + outerC[1][1])/2.0;
			
			// now check which of the two outer edges next to the midBase line is closer to the point midBase
			if(distance(midBase, mid02) < distance(midBase, mid13)) {
				/*
				 * 	 0/3
				 *    p0
				 *    ||
				 *    ||
				 *    p1
				 * 	 1/2	
				 */
				newCorners[0] = outerC[1];
				newCorners[1] = outerC[3];
				newCorners[2] = outerC[0];
				newCorners[3] = outerC[2];
				
			} else {
				/*
				 * 	 0/1
				 *    p0
				 *    ||
				 *    ||
				 *    p1
				 * 	 2/3	
				 */
				newCorners[0] = outerC[2];
				newCorners[1] = outerC[0];
				newCorners[2] = outerC[3];
				newCorners[3] = outerC[1];
			}
		}
		
		// WARNING: refreshing marker information here!
		// Now do the same with the ordered centroids
		double[][] centOrd = new double[3][2];
		
		// set centroid which does not belong to base line as first value
		centOrd[0] = centroids[nonBaseIdx];
		
		// now check which of the 2 centroids are the closest to the base centroids [baseIdx[0] , baseIdx[1]]
		double dx = centroids[baseIdx[0]][0] - newCorners[0][0];
		double dy = centroids[baseIdx[0]][1] - newCorners[0][1];
		double d1 = Math.sqrt(dx*dx+dy*dy);
		
		dx = centroids[baseIdx[1]][0] - newCorners[0][0];
		dy = centroids[baseIdx[1]][1] - newCorners[0][1];
		double d2 = Math.sqrt(dx*dx+dy*dy);
		
		// The base centroid farther from new corner 0 goes second and the nearer one third. On
		// equal distances baseIdx[0] goes second.
		if (d1 < d2) {
			centOrd[1] = centroids[baseIdx[1]];
			centOrd[2] = centroids[baseIdx[0]];
		} else {
			centOrd[1] = centroids[baseIdx[0]];
			centOrd[2] = centroids[baseIdx[1]];
		}
		
		// This overwrites marker.centroids, so every call of detectCorners or detectCorners_Old
		// replaces them with this order.
		this.marker.centroids = centOrd;
		
		return newCorners;
	}
	
	/**
	 * Analyzes the holes of the given structure and finds the center/centroid of each hole
	 * of index greater than 0
	 * @return  The centroids
	 */
	private double[][] findHoleCentroids() {
		double[][] centroids;
		int x, y, area;
		
		// this.marker.holes includes the background as first entry
		int n = this.marker.holes.length;
		int[] tmp;
		
		int[][] markerLabeled = this.marker.imgLabeled;
		
		// There is room for three holes only. A holes array longer than 4 overflows this array,
		// and with fewer holes the missing centroids stay (0,0).
		centroids = new double[3][2];
		
		for(int i = 1; i < n; i++) {
			tmp = this.marker.holes[i];
			
			area = tmp[4];
			int meanX = 0;
			int meanY = 0;
			
			// Hole i carries label i+1 in marker.imgLabeled.
			int labelIdx = i+1;
			
			// find mean point of this marker hole
			for(y = tmp[1]; y <= tmp[3]; y++) {
				for(x = tmp[0]; x <= tmp[2]; x++) {
					if (markerLabeled[y][x] == labelIdx) {
						meanX += x;
						meanY += y;
					}
				}
			}
			
			// find centroid on first pass
			double cX = meanX/area;
			// Like cX above, this is integer division, so the mean is truncated before it becomes
			// double: 25/4 gives 6.0, not 6.25. area must not be 0.
			double cY = meanY/area;
			
			// The centroid is shifted by props[0] and props[1] minus 2, the same on both axes.
			cX = cX + this.marker.props[0] - 2;
			cY = cY + this.marker.props[1] - 2;
			
			double[] cent = { cX, cY };
			
			centroids[i-1] = cent;
		}
		
		return centroids;
	}
	
	private double distance(double[] p1, double[] p2) {
		double dx = p2[0] - p1[0];
		double dy = p2[1] - p1[1];
		
		return Math.sqrt(dx*dx+dy*dy);
	}
	
	private double norm(double[] vec) {
		return Math.sqrt((vec[0]*vec[0]) + (vec[1]*vec[1]));
	}
	
	/**
	 * Calculates the distance between p and line l
	 * @param line   The line in the form Ax + By + C = 0
	 * @param point  The point
	 * @return       The distance between point and line
	 */
	private double calcPointLineDistance(double[] line, int[] point) {
		// A null line yields Double.MAX_VALUE, so the other line is always nearer.
		return (line == null) ? Double.MAX_VALUE : ((Math.abs(line[0]*point[0] + line[1]*point[1] + line[2])) / Math.sqrt(line[0]*line[0] + line[1]*line[1]));
	}
	
	/**
	 * Index 3 is the sample count read by the winner choice and the 25 % check in
	 * findEdgeClockwise, and by the last-slot choice in detectMarkerEdges.
	 */
	private double[] addNumSamplesInfoToLine(double[] line, int numSamples) {
		double[] newL = { line[0], line[1], line[2], (double)numSamples };
		return newL;
	}
	
	/**
	 * Solves A1 x + B1 y = -C1 and A2 x + B2 y = -C2 by Cramer's rule. A determinant below 1e-7
	 * counts as parallel and yields null.
	 */
	private double[] lineIntersectionPoint(double[] line1, double[] line2) {
		double[] point = new double[2];
		
		// ax=b
		double[][] a = { {line1[0], line1[1]}, {line2[0], line2[1]} };
		
		// d=det(a)
		double det_denom = (a[0][0]*a[1][1]) - (a[1][0]*a[0][1]);
		
		if (Math.abs(det_denom) < 0.0000001) {
			point = null;
		} else {
			point[0] = (-line1[2] * line2[1] - -line2[2] * line1[1]) / det_denom;
			point[1] = (line1[0] * -line2[2] - line2[0] * -line1[2]) / det_denom;
		}
		
		return point;
	}
	
	/**
	 * Compares orientations modulo 180 degrees: the angles are folded into [0, pi) and their
	 * difference into [0, pi/2]. For example, 10 and 170 degrees differ by 20 after folding, which
	 * is below 35, so the lines count as parallel.
	 */
	private boolean parallelLines(double[] line1, double[] line2) {
		// atan2(A, B) is the angle of the vector (B, A). Only differences between such angles are
		// used, and this fixed swap keeps them unchanged.
		double angle1 = Math.atan2(line1[0], line1[1]);
		double angle2 = Math.atan2(line2[0], line2[1]);
		
		if (angle1 < 0.0) {
			angle1 = angle1 + Math.PI;
		}
		
		if (angle2 < 0.0) {
			angle2 = angle2 + Math.PI;
		}
		
		double intersectAngle = Math.abs(angle1 - angle2);
		
		if (intersectAngle > Math.PI/2) {
			intersectAngle = Math.PI - intersectAngle;
		}
		
		return (intersectAngle < this.parallelLineThreshold*(Math.PI/180));
	}
	
	/**
	 * Entry i is the intersection of lines i and i+1, wrapping at the end. It is null where those
	 * two lines are parallel.
	 */
	private double[][] intersectLines(double[][] lines) {
		
		double[][] intersectPoints = new double[lines.length][2];
		
		//  Intersect lines
		
		for (int i = 0; i < lines.length; i++) {
			double[] intersectPoint = lineIntersectionPoint(lines[i], lines[(i+1)%lines.length]);
			intersectPoints[i] = intersectPoint;
		}
		
		return intersectPoints;
	}
	
	/**
	 * Corner i is the intersection of lines i and i+1, so the edge from corner i to corner i+1
	 * lies on line i+1. When that edge is shorter than minEdgeLengthPx, the line is removed in
	 * place and later lines shift down, leaving null at the end.
	 */
	private int checkIntersectionPoints(double[][] lines) {
		// Corners are computed once, so removals made in this pass do not change the corners
		// checked after them; each removal shifts the later lines down by one, which removed
		// counts. An edge skipped for a missing corner counts as neither valid nor removed, and
		// the result then stays below 4.
		double[][] intersectPoints = intersectLines(lines);
		int id;
		int removed = 0;
		
		int numValidPoints = 0;
		
		for (int i = 0; i < intersectPoints.length; i++) {
			double[] p1 = intersectPoints[i];
			double[] p2 = intersectPoints[(i+1)%intersectPoints.length];
			
			if (p1 == null || p2 == null) {
				// Parallel lines or two nearly the same (or null) lines -> skip this edge
				continue;
			}
			
			double dx = p2[0]-p1[0];
			double dy = p2[1]-p1[1];
			double dist = Math.sqrt(dx*dx + dy*dy);
			
			if (dist < this.minEdgeLengthPx) {
				id = (i+1)%intersectPoints.length;
				// line 0 comes last and is never shifted
				if (id > 0)
					id -= removed;
				removed++;
				// remove edge
				lines[id] = null;
				
				// bring rest in order
				for (int j = id; j < lines.length-1; j++) {
					lines[j] = lines[(j+1)%intersectPoints.length];
					lines[(j+1)%intersectPoints.length] = null;
				}
			} else {
				numValidPoints++;
			}
		}
		
		return numValidPoints;
	}
	
	/**
	 * Non-axis lines are scaled so A = 1, giving x + b*y + c = 0. Example: (0, 0) and (2, 4) give
	 * b = -0.5 and c = 0. Equal points hit the first case and give the vertical line x = x1. The
	 * count in index 3 is 0.
	 */
	private double[] findLineByTwoPoints(int[] p1, int[] p2) {
		// a = (x1 - x2) / (y2 - y1)
		// c = -x1 - a*y1
		
		int x1 = p1[0];
		int y1 = p1[1];
		int x2 = p2[0];
		int y2 = p2[1];
		
		double a, b, c;
		
		// covers equivalent lines also. so returns only two possible results.
		if (Math.abs(x2-x1) == 0) {
			// line: x = -c
			a = 1;
			b = 0;
			c = -x1;
		} else if(Math.abs(y2-y1) == 0) {
			// line: y = -c
			a = 0;
			b = 1;
			c = -y1;
		} else {
			// line: x + by + c
			a = 1;
			b = (x1 - x2) / (double)(y2 - y1);
			c = -x1 - y1*b;
		}
		
		double[] line = { a, b, c, 0 };
		return line;
	}
	
	
	
}
