package de.cynezo.maren.furnishing.client2.android;

import android.content.res.Resources;

import de.cynezo.maren.furnishing.client2.android.util.HelpTextView;

/**
 * Class holding references to MainActivity's static Views.
 * 
 *
 */
public class Views {
	
	/** pointer to the MainActivity instance */
	public static MainActivity _mainActivity;

	/** shared Resources reference */
	public static Resources _resources;

	static CameraView _cameraView;
	
	static ModelView _modelView;
	
	/**
	 * Must be set before TutorialActivity is first initialized, since its page count reads this
	 * view's interaction mode.
	 */
	static GestureView _gestureView;
	
	static RulerView _rulerView;
	
	static BoxPointsView _boxPointsView;
	
	static MeasureGestureView _measureGestureView;

	static HelpTextView _helpTextView;

	static MarkerView _markerView;
	
}
