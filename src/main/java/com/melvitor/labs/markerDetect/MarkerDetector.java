package com.melvitor.labs.markerDetect;

/**
 * Detects a marker in one grayscale frame. The static fields are shared by every instance, so
 * threshold, crop area and previous corners carry over from one frame's detector to the next.
 */
public class MarkerDetector {
	private byte[] src;
	private int width;
	private int height;
	private static int threshold = Config.DEFAULT_THRESHOLD;
	private static boolean cropFrame = false;
	private static double[][] oldCorners;
	/**
	 * [0] holds the (x, y) minimum and [1] the (x, y) maximum, each as a fraction of width or
	 * height.
	 */
	private static double[][] cropArea = new double[2][2]; //normalized position in the image!
	
	public MarkerDetector(byte[] src, int width, int height) {
		this.src=src;
		this.width = width;
		this.height = height;
	}
	
	public void adjustThreshold(int x, int y) {
		// UserThresholdDetector takes rows before cols, so height is passed before width.
		UserThresholdDetector thDetector = new UserThresholdDetector(src, height, width, x, y, Config.USER_THRESHOLD_WINDOW_SIZE); 
		threshold = thDetector.DetectThreshold();
	}

	/**
	 *  This function tries to detect a potential marker in the input image (src, passed via the constructor).
	 *  The procedure consists of three steps:
	 *  1. Connected component labeling (cropping the image if detected in the previous frame).
	 *  2. Marker detection based on the labeled image (findMarkerByNumHoles function).
	 *  3. Corner detection (remove the noise or other disturbances at first, then iterate over 4 corners).
	 * 
	 * @return Marker container which contains information on the detected marker (or null if no marker detected).
	 */
	public Marker detectMarker() {
		int[][] imgLabeled;
		// Cropping is used only after the previous frame found a marker, because cropArea is only
		// filled in then.
		if (cropFrame && Config.MARKER_TRACKING_ENABLED) {
			// Example: 0.25 of a 640-pixel-wide frame gives x_min 160.
			int x_min = (int)(cropArea[0][0] * width);
			int y_min = (int)(cropArea[0][1] * height);
			int x_max = (int)(cropArea[1][0] * width);
			int y_max = (int)(cropArea[1][1] * height);
			
			imgLabeled = ImageUtils.threshold(src, width, height, x_min, x_max, y_min, y_max, threshold);
			
		}
		else {
			imgLabeled = ImageUtils.threshold(src, width, height, threshold);
		}
		
		/** This is done by using the library: LabelsJava. **/
	    LabelsJava labels = new LabelsJava(imgLabeled);
	    int[][] bounds = labels.bounds();

	    /** findMarkerByNumHoles function contains still 2 steps:
		 *  1. Create a new sub-image around each labeled hole.
		 *  2. Check number of children, sizes of holes and their normalized variances.
		 *  If any hole does not fulfill the criteria -> return null
		 **/
	    Marker marker = findMarkerByNumHoles(imgLabeled, bounds, 4); 
	    if (marker == null) {
	    	// With no marker, the next frame labels the whole image again.
	    	cropFrame = false;
	    	return null;
	    }
	    else {
	    	//apply adaptive thresholding from the new detected marker patch in the picture
	    	if (Config.ADAPTIVE_THRESHOLD_ENABLED) {
	    		// imgLabeled is already built, so the new threshold first takes effect on the next
	    		// frame.
	    		AdaptiveThresholdDetector adaptiveDetector = new AdaptiveThresholdDetector(src, imgLabeled, marker);
	    		threshold = adaptiveDetector.detectThreshold();
	    	}
	    	/** Find corners of detected marker in two steps: 
		    	 * 1. We remove any noise possibly appearing outside of the black marker area by setting the pixels
			     *    to background.
			     * 2. We find the four corners of the matching black source.
	    	**/
	    	double[][] orderedCorners = new CornerDetector(imgLabeled, marker).detectCorners();
	    	marker.orderedCorners = orderedCorners;
	    	
	        double[][] centroids = marker.centroids;
	        int[] props = marker.props;
	        // This shift uses the previous frame's cropArea, so it must run before cropArea is
	        // overwritten below.
	        if (cropFrame && Config.MARKER_TRACKING_ENABLED) {
	        	//We need to shift corners and centroid coordinates from the cropped frame coordinates system 
	        	//to the full image coordinates system
	        	int x_min = (int)(cropArea[0][0] * width);
	        	int y_min = (int)(cropArea[0][1] * height);
	        	
	        	if (orderedCorners != null)
	        		for (int i = 0; i < orderedCorners.length; i++) {
	        			orderedCorners[i][0] = orderedCorners[i][0] + x_min;
	        			orderedCorners[i][1] = orderedCorners[i][1] + y_min;
	        		}
	        	if (centroids != null) 
	        		for (int i = 0; i < centroids.length; i++) {
		        		centroids[i][0] = centroids[i][0] + x_min;
		        		centroids[i][1] = centroids[i][1] + y_min;
	        		}
	        	props[0] = props[0] + x_min;
	        	props[1] = props[1] + y_min;
	        	props[2] = props[2] + x_min;
	        	props[3] = props[3] + y_min;
	        }
	        
	        //Setup crop area to be for the next frame
	        double markerW = (props[2] - props[0] + 1);
        	double markerH = (props[3] - props[1] + 1);
        	int offsetW = (int) (Config.CROPPING_OFFSET * markerW);
        	int offsetH = (int)(Config.CROPPING_OFFSET * markerH);
        	// Clamping keeps the stored fractions within 0..1.
        	cropArea[0][0]=((double)Math.max(0, props[0] - offsetW)) / width;
        	cropArea[0][1]=((double)Math.max(0, props[1] - offsetH)) / height;
        	cropArea[1][0]=((double)Math.min(width, props[2] + offsetW)) / width;
        	cropArea[1][1]=((double)Math.min(height, props[3] + offsetH)) / height;
        	
        	/******************** CORNER FILTERING *************************/
        	//In order to reduce jittering we try to filter the corners if they're not moving too strongly
        	//between frames
        	if (orderedCorners != null && oldCorners != null && Config.CORNER_FILTERING_ENABLED) {
	        	int numOrderedCorners = orderedCorners.length;
	        	double dX = 0.0, dY = 0.0;
	        	for (int i = 0; i < numOrderedCorners; i++) {
	        		dX += Math.abs(orderedCorners[i][0] - oldCorners[i][0]);
	        		dY += Math.abs(orderedCorners[i][1] - oldCorners[i][1]);
	        	}    	
	        	// Mean absolute per-axis displacement of the corners. With zero corners this is
	        	// NaN, the test below fails and nothing is blended.
	        	dX /= numOrderedCorners;
	        	dY /= numOrderedCorners;
	        	
	        	//if the motion is less than the filtering threshold percent of the frame -> filter the corners
	        	if (dX < width * Config.FILTERING_MOTION_THRESHOLD && dY < height * Config.FILTERING_MOTION_THRESHOLD) {
	        		for (int i = 0; i < orderedCorners.length; i++)
	        			for (int j = 0; j < 2; j++) 
    						orderedCorners[i][j] = (int)Math.round(Config.OLDCORNER_WEIGHT * oldCorners[i][j] + (1 - Config.OLDCORNER_WEIGHT) * orderedCorners[i][j]);
	        	}
        	}
        	/***************************************************************/
	        
        	//Finally store orderedCorners in the marker
        	oldCorners = orderedCorners;
	        marker.orderedCorners = orderedCorners;
	        // Enables cropping for the next frame.
	        cropFrame = true;
	    }
		
	    return marker;
	}

	/**
	 * In this function, it tries to find the outer black edge. 
	 * 1. For each component -> area must be more than 4 * MIN_HOLE_SIZE and then create new crop. 
	 * 2. For each new crop -> Perform again Connected-Component Labeling. 
	 * 3. Check if min. number of holes fulfill hole size threshold using check area and variance functions.
	 * 
	 * @param srcImgLabeled
	 * @param boundingBoxes
	 * @param targetNumHoles: expected number of holes in a marker (should be 4 for the black source)
	 * @return Marker container which contains information on the detected marker.
	 * 
	 * @see Marker
	 */
	private Marker findMarkerByNumHoles(int[][] srcImgLabeled, int[][] boundingBoxes, int targetNumHoles) {
		//Loop through all labeled components
	    for (int i = 0; i < boundingBoxes.length; i++) {
	    	int[] bb = boundingBoxes[i];
	    	// bb holds x min, y min, x max, y max and area, in that order.
	    	if (bb[4] > Config.MIN_HOLE_SIZE * 4) {
	    		int compId = i + 1;
	            
	            /** Wrap and extract each found hole component with some empty panning around edges. **/ 
	            int[] newBB = {bb[0] - 2, bb[1] - 2, bb[2] + 2, bb[3] + 2}; 
	            int newBBWidth = newBB[2] - newBB[0] + 1;
	            int newBBHeight = newBB[3] - newBB[1] + 1;
	            int[][] canvas = new int[newBBHeight][newBBWidth]; // [Y][X]
	            for (int y = 0; y < newBBHeight; ++y) { // For all horizontal lines
	            	for (int x = 0; x < newBBWidth; ++x) { // For all vertical lines
	            		int posImgY = newBB[1] + y; 
	                    int posImgX = newBB[0] + x;
	                    
	                    //Extract the component, keeping a 2 pixel background border
	                    if (y < 2 || y > newBBHeight - 3 || x < 2 || x > newBBWidth - 3 || srcImgLabeled[posImgY][posImgX] != compId) {
	                        canvas[y][x] = 1; 
	                    } else {
	                        canvas[y][x] = 0;
	                    }
	            	}
	            }

	            /** Find how many holes do we get in this one now. **/ 
	            LabelsJava labelsL = new LabelsJava(canvas);
	            int[][] boundingBoxesL = labelsL.bounds();
	            // The count includes the surrounding background, which the code treats as entry 0.
	            // With targetNumHoles 4, three inner holes are left for the checks.
	            int numHolesL = boundingBoxesL.length;

	            /** Check if number of holes are fullfill the criteria:
	             *  1. Number of holes after extracting only the one itself should equal to the targetNumHoles. 
	             **/  
	            if (numHolesL == targetNumHoles) {
	            	// We don't need the first component dataset (background).
	            	boundingBoxesL[0] = null; 

	            	/**
	            	 * 2. So we check if the size and variance of child components with their parent component fullfill certain criteria.
	            	 **/
	            	if (checkComponentArea(boundingBoxesL,Config.MIN_HOLE_SIZE) && checkComponentVariance(boundingBoxesL,Config.MAX_HOLE_VARIANCE)) {
		            	Marker marker = new Marker(compId, bb);
		            	marker.holes = boundingBoxesL;
		            	// The canvas is in local coordinates, with its origin at (bb[0] - 2, bb[1]
		            	// - 2) in the image.
		            	marker.imgLabeled = canvas;

		            	return marker;
		            }
	            }
	            
	        }
	    }

	    return null;
	}

	/**
	 * Helper function to more general calculate the area of elements in array and see if they areas of each elements are bigger than the minimum size we want to detect. 
	 * @param components
	 * @param minSize: minimum area size of a component.
	 * @return true if area of all components are at least the minimum size.
	 */
	private boolean checkComponentArea(int[][] components, int minSize) {
		// Null entries are skipped. An empty or all-null array passes.
		for (int i = 0; i < components.length; i++) {
			if (components[i] != null) {
				int area = components[i][4];
				if (area < minSize)
					return false;
			}
		}
		return true;
	}
	
	/**
	 * To calculate the normalized variance of the areas of valid components in a list and check if it is bigger than the given target variance.
	 * @param components
	 * @param targetVariance
	 * @return true if normalized variance of all the valid components are lower than the given target variance.
	 */
	private boolean checkComponentVariance(int[][] components, double targetVariance) {
		// The sum of squared deviations is not divided by N. Example: areas 100, 80 and 60
		// normalize to 1.0, 0.8 and 0.6 with a mean of 0.8, giving 0.08.
		int N = 0;
		double biggestArea = 0;
		double areaSum = 0;
		/**
		 * Find the sum over the areas of all components. 
		 * Compared with find the largest area, it should achieve better normalization by dividing sum of areas with biggest area x number of components.
		 */
		for (int i = 0; i < components.length; i++) {
			if (components[i] != null) {
				int compArea = components[i][4];
				biggestArea = Math.max(biggestArea, compArea); // find the largest area
				areaSum += compArea;
				N++;
			}
		}

		// If there are no entries or all areas are zero, this yields NaN. Then variance is 0 or
		// NaN, the comparison below is false, and the check passes.
		double normalizedAvg = areaSum / (N * biggestArea);
		double variance = 0.0;
		for (int i = 0; i < components.length; i++) {
			if (components[i] != null) {
				int compArea = components[i][4];
				double normalizedArea = compArea / biggestArea;
				// normalize value between 0 and 1
				variance += (normalizedArea - normalizedAvg) * (normalizedArea - normalizedAvg);
			}
		}
		
		// If variance is bigger than our target
		if (variance > targetVariance)
			return false;
		else
			return true;
	}
	
}
