/*
 * Shows the live camera preview in a 4:3 surface, runs marker detection on preview frames or on
 * full-resolution still images, and uses the detected marker pose for calibration and texture
 * capture. Each surface change reopens the camera, picks preview and picture sizes, and creates a
 * CameraPreviewCallback. That callback has its own Looper thread, which receives every camera
 * callback and command as a message, so detection, intrinsics scaling and mode switches run one at
 * a time off the UI thread. In preview mode a one-shot preview callback is re-armed after each
 * processed frame. In still mode the camera autofocuses, takes a JPEG, converts it to luminance
 * and runs the same detection once. Results reach the UI through the shared views in Views, and
 * calibrated intrinsics are kept in SharedPreferences.
 */
package de.cynezo.maren.furnishing.client2.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melvitor.labs.ibr.FaceData;
import com.melvitor.labs.ibr.IBRModelBox;
import com.melvitor.labs.ibr.Texture;
import com.melvitor.labs.markerDetect.CameraParams;
import com.melvitor.labs.markerDetect.Geometry3D;
import com.melvitor.labs.markerDetect.Marker;
import com.melvitor.labs.markerDetect.MarkerBasedCalibrationT;
import com.melvitor.labs.markerDetect.MarkerDetector;

import de.cynezo.maren.furnishing.client2.android.util.Generics;
import de.cynezo.maren.furnishing.client2.android.util.Logging;
import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox;

import java.util.List;
import java.util.Map;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * The cast makes this a float division; in ints 4/3 would be 1. Every accepted preview and
	 * picture size must equal this ratio exactly, and onMeasure sizes the view by it.
	 */
	public final static float _PICTURE_ASPECT_RATIO = 4 / (float)3;
	/**
	 * Lock the preview thread holds while it creates its Handler; the CameraPreviewCallback
	 * constructor waits on it until the handler exists.
	 */
	private final Object _previewThreadSarterSynchronizer = new Object();
	/**
	 * Held by the preview-thread mode switches while they change the callback's _cameraSize, and
	 * by getCameraSize.
	 */
	private final Object _cameraSizeChangeSynchronizer = new Object();
	/**
	 * releaseCamera sets this to null before releasing the camera, so messages still queued on the
	 * preview thread see null and are dropped.
	 */
	private Camera _camera;
	CameraPreviewCallback _cameraPreviewCallback;
	/**
	 * Kept so that startCameraPreview can dismiss the dialog and rebuild it when the surface
	 * changes during calibration.
	 */
	ProgressDialog calibrationProgressDialog;
	
	private int _cameraRotation = 0;
	
	/**
	 * _textureMode and _calibrationMode are written on the preview thread through queued messages
	 * and read in onPreviewFrameThreaded. _numCalibrationPreviews counts the still images whose
	 * corners were stored since the last finishCalibrationMode.
	 */
	boolean _textureMode = false;
	boolean _calibrationMode = false;
	int _numCalibrationPreviews = 0;

	/** Ordered marker corners collected for each calibration image */
	double[][][] _calibrationOrderedCorners;
	
	private boolean _surfaceChanged = false;
	
	/**
	 * The two constants are shared mutable size records. determineCameraPreviewResolution and
	 * onPreviewFrameThreaded overwrite their fields with the chosen camera resolution and scale,
	 * so every holder of PreviewLow or PreviewHigh sees the latest values.
	 */
	enum CameraSize {
		PreviewLow(R.integer.previewLowWidth, R.integer.previewLowHeight),
		PreviewHigh(R.integer.previewHighWidth, R.integer.previewHighHeight);
		
		int _width; // pixel
		int _height; // pixel
		float _scaleX; // Factor to scale pixel coordinates of this camera preview resolution to pixel coordinates displayed on the screen
		float _scaleY;
		/**
		 * Runs once, when the enum is first used, so Views._resources must already be set. These
		 * resource values are only the requested sizes until a found resolution replaces them.
		 */
		CameraSize(int pWidthResourceId, int pHeightResourceId) {
			Resources r = Views._resources;
			_width = r.getInteger(pWidthResourceId);
			_height = r.getInteger(pHeightResourceId);
		}
		
		void copy(CameraSize pSrc) {
			_width = pSrc._width;
			_height = pSrc._height;
			_scaleX = pSrc._scaleX;
			_scaleY = pSrc._scaleY;
		}
	}
	
	/** Framework Constructor */
	public CameraView(Context pContext) {
		super(pContext);
		init(pContext);
		
	}
	/** Framework Constructor, handling more attributes */
	public CameraView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		init(pContext);
	}

	/**
	 * Both constructors call this. It stores the view in Views and subscribes it to its own
	 * surface lifecycle, so camera work starts only in surfaceChanged.
	 */
	public void init(Context pContext) {
		Views._cameraView = this;
		
		SurfaceHolder holder = getHolder();
		
		holder.addCallback(this);
		// Requests the push-buffer surface type, which older Android versions need for a camera
		// preview display.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO)) Logging.log(MainActivity._LOG_TAG, Log.INFO, "CameraView init()");
	}

	@Override
	public void surfaceCreated(SurfaceHolder pHolder) {
		if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO)) Logging.log(MainActivity._LOG_TAG, Log.INFO, "CameraView surfaceCreated()"); 
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder pHolder) {
		if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO)) Logging.log(MainActivity._LOG_TAG, Log.INFO, "CameraView surfaceDestroyed()"); 
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void surfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight) {
		// Every surface change reopens the camera from scratch, and the new surface size feeds the
		// display scale factors.
		startCameraPreview(pHolder, pWidth, pHeight);
		_surfaceChanged = true;
		if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO)) Logging.log(MainActivity._LOG_TAG, Log.INFO, "CameraView surfaceChanged() - startPreview"); 
	}
	/**
	 * The order matters: release any previous camera and preview thread, open and bind the camera,
	 * create a fresh callback (which starts a new preview thread), then choose the sizes. Any
	 * failure, including the lack of a 4:3 size, releases the camera again and shows the
	 * resolution alert.
	 */
	private void startCameraPreview(SurfaceHolder pHolder, int pWidth, int pHeight) {
		releaseCamera();
		
		try {
			_camera = Camera.open();
			if (_camera == null) throw new Exception("failed opening camera");

			_camera.setPreviewDisplay(pHolder);
			
			_cameraPreviewCallback = new CameraPreviewCallback();

			_camera.setErrorCallback(_cameraPreviewCallback);
			// This only queues the work; the marker world points are computed on the preview
			// thread.
			_cameraPreviewCallback.setupMarkerPoints();

			Camera.Parameters cameraParams = _camera.getParameters();
			
			CameraSize prevLowReslution = CameraSize.PreviewLow;
			CameraSize prevHighReslution = CameraSize.PreviewHigh;

			// Preview sizes come from the supported preview list and picture sizes from the
			// supported picture list. Both are applied before the mode setup below queues any
			// work.
			if (!determineCameraPreviewResolution(cameraParams, pWidth, pHeight, prevLowReslution, true)) throw new Exception("no appropriate camera preview resolution found!");
			cameraParams.setPreviewSize(prevLowReslution._width, prevLowReslution._height);
			_camera.setParameters(cameraParams);
			
			if (!determineCameraPreviewResolution(cameraParams, pWidth, pHeight, prevHighReslution, false)) throw new Exception("no appropriate camera picture resolution found!");
			cameraParams.setPictureSize(prevHighReslution._width, prevHighReslution._height);
			_camera.setParameters(cameraParams);

			
			// In preview mode a queued toggle selects PreviewLow, recomputes the intrinsics and
			// arms the one-shot callback. Otherwise a pending still image is processed, or the
			// last still frame is redrawn.
			if (Views._gestureView._previewMode) {
				_cameraPreviewCallback.togglePreviewMode(true);
			} else {
				if (_placeBgImage != null) {
					// a still background image is waiting to be processed
					_cameraPreviewCallback.loadPlaceImage(_placeBgImage);
				} else {
					// redisplay the last camera image
					Views._markerView.drawMarkerView(null, Views._markerView._previewBitmap);
				}
				
				// The calibration dialog is rebuilt so it shows the current count of collected
				// images, and the model is hidden.
				if (Views._gestureView._mode == GestureView.Mode.CALIBRATE && calibrationProgressDialog != null) {
					Views._modelView.displayModel(false);
					calibrationProgressDialog.dismiss();
					_cameraPreviewCallback.showCalibrationProgressDialog();
				}				

			}
		} catch (Exception e) {
			releaseCamera();
			if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.ERROR)) Logging.log(MainActivity._LOG_TAG, Log.ERROR, "camera.setPreviewDisplay " + e);
			Views._mainActivity.showMessage(Views._resources.getString(R.string.setupCameraResolutionAlertMessage));
		}
	}
	/**
	 * Unlike releaseCamera, this also waits for the preview thread to end, so no message is still
	 * running when the camera is released.
	 */
	void onStop() {
		if (_cameraPreviewCallback != null)
			_cameraPreviewCallback.shutdown();
		releaseCamera();
	}

	/**
	 * Does nothing when no camera is open. _camera is nulled before release so the preview
	 * thread's handler drops further messages, and then the callback's looper is ended. Failures
	 * of stopPreview are ignored so that the release still happens.
	 */
	private void releaseCamera() {
		if (_camera != null) {
			try {
				_camera.stopPreview();
			} catch (Exception e) { }
			Camera cam = _camera;
			_camera = null;
			cam.release();
			if (_cameraPreviewCallback != null)
				_cameraPreviewCallback.pausePreview();
			_cameraPreviewCallback = null;
		}
	}
	


	/**
	 * Enforces the camera picture aspect ratio _PICTURE_ASPECT_RATIO on this view,
	 * so that the full camera viewport can be displayed.
	 */
	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		int desiredHeight = getSuggestedMinimumHeight();
		int desiredWidth = getSuggestedMinimumWidth();

		int measuredHeight = resolveSize(desiredHeight, pHeightMeasureSpec);
		int measuredWidth = resolveSize(desiredWidth, pWidthMeasureSpec);
		
		// The measured side along the longer axis is replaced by one derived from the ratio.
		// Example: a 1280x720 landscape measure becomes 960x720, and a 720x1280 portrait measure
		// becomes 720x960, because there the ratio is applied to the width.
		boolean isLandscapeMode = measuredWidth > measuredHeight; // a square counts as portrait
		
		// the dimension derived from the aspect ratio
		int measuredW = 0;
		int measuredH = 0;
		if (isLandscapeMode)
			measuredW = (int)(measuredHeight*_PICTURE_ASPECT_RATIO);
		else
			measuredH = (int)(measuredWidth*_PICTURE_ASPECT_RATIO); 
		
		
		// the dimension kept as measured by the layout mechanism
		if (isLandscapeMode)
			measuredH = measuredHeight;
		else
			measuredW = measuredWidth;

		setMeasuredDimension(measuredW, measuredH);
	}
	
	/**
	 * 
	 * @param pParameters
	 * @param pDisplayWidth surface width in pixel
	 *                      
	 * @param pDiplayHeight
	 * @param pCameraSize output containing found camera picture resolution and the scale  
	 *                    factor to scale image pixel coordinates to the surface coordinates.
	 * @param pUsePreviewResolution if false only the picture sizes of the
	 *                              pParameter are treated as supported resolutions,
	 *                              otherwise the supported preview sizes are considered.
	 * @return true if an appropriate resolution was found
	 * 
	 */
	private boolean determineCameraPreviewResolution(Camera.Parameters pParameters, int pDisplayWidth, int pDiplayHeight, CameraSize pCameraSize, boolean pUsePreviewResolution) {

		// The requested size is either the resource value or a size written by an earlier call. A
		// found size replaces it, with scale = display / camera; for example, a 960-pixel-wide
		// surface over a 640-wide preview gives _scaleX 1.5. When nothing is found, the CameraSize
		// is left unchanged and false is returned.
		int requestedWidth = pCameraSize._width;
		int requestedHeight = pCameraSize._height;
		int width = requestedWidth;
		int height = requestedHeight;

		try {
			Point cameraResolution = getCameraPreviewResolution(pParameters, requestedWidth, requestedHeight, pUsePreviewResolution);
			if (cameraResolution != null) {
				pCameraSize._width = width = cameraResolution.x;
				pCameraSize._height = height = cameraResolution.y;
				pCameraSize._scaleX = pDisplayWidth / (float)width;
				pCameraSize._scaleY = pDiplayHeight / (float)height;
				return true;
			} else {
				return false;
			}

		} finally {
			// Runs on both paths; after a failure it logs the unchanged requested size as the
			// found one.
			if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.DEBUG)) Logging.log(MainActivity._LOG_TAG, Log.DEBUG, (pUsePreviewResolution ? "PreviewSize" : "PictureSize") + " found: " + width + "x" + height + ", requested: " + requestedWidth + "x" + requestedHeight);
		}
	}
	
	/**
	 * Still image picked for placing. startCameraPreview hands it to loadPlaceImage, and
	 * loadPlaceImageThreaded clears it once processed.
	 */
	Bitmap _placeBgImage;
	void setPlaceImage(Bitmap pBitmap) {
		_placeBgImage = pBitmap;
	}
	
	/**
	 * Maps a Message.what code back to its MessageEnum; the static block fills it.
	 */
	static final Map<Integer, MessageEnum> _cmdMessagesMap;
	/** Default intrinsics, valid for a picture width of _intrinsicsDefaultWidth */
	static final double[][] _intrinsicsDefault = {
			{ 2740.1986657917214, 0,					            1298.9363102720258 },
			{ 0,					   2731.6565680165213, 944.7081637507868 },
			{ 0,					   0,				        1 }
		};
	static final int _intrinsicsDefaultWidth = 2560;
	
	/**
	 * Commands sent to the preview thread; each *Threaded method is reached from handleMessage or
	 * from another method already running on that thread.
	 */
	private enum MessageEnum {
		ON_PREVIEW_FRAME,
		TOGGLE_PREVIEW_MODE,
		SWITCH_TO_CALIBRATION_MODE,
		ENABLE_TEXTURE_MODE,
		CHANGE_THRESHHOLD,
		SETUP_MARKER_POINTS,
		ON_PICTURE_TAKEN,
		LOAD_PLACE_IMAGE
		;
		/**
		 * The Message.what code, assigned in the static block below.
		 */
		int _cmd;
	}
	
	static {
		// Assigns codes 0 to n-1 in declaration order, so ON_PREVIEW_FRAME gets 0 and
		// LOAD_PLACE_IMAGE gets 7.
		MessageEnum[] values = CameraView.MessageEnum.values();
		_cmdMessagesMap = Generics.newHashMap(values.length);
		int numMessage = 0;
		for (MessageEnum message : values) {
			message._cmd = numMessage++;
			_cmdMessagesMap.put(message._cmd, message);
		}
	}
	
	/** Camera callbacks; the work is done on a dedicated message handler thread. */
	class CameraPreviewCallback implements Camera.PreviewCallback, Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.PictureCallback {
		/** Handler of the preview thread, receiving the messages to be processed there. */
		private Handler _previewHandler;
		/** Use this thread to issue evaluation of the sent messages to the _previewHandler. */
		final Thread _previewThread;
		/**
		 * Resolution used for detection: PreviewLow in preview mode and PreviewHigh for still
		 * images. The mode switches change it while holding _cameraSizeChangeSynchronizer.
		 */
		private CameraSize _cameraSize;
		/**
		 * True while live frames are being processed; it decides whether the one-shot callback is
		 * re-armed after each frame.
		 */
		private boolean _inPreviewMode = false;
		private final static String _PREVIEW_MESSAGE_HANDLER_THREAD_NAME = "previewMessageHandler";
		private MarkerDetector _markerDetector;
		/**
		 * World x,y of the four marker corners, in the order top-left, top-right, bottom-left,
		 * bottom-right, centred on the origin.
		 */
		private double[][] _markerPointsWorld;
		/**
		 * 3x3 camera matrix valid for a picture width of _intrinsicsWidth. Only its first two rows
		 * are read from or written to preferences.
		 */
		private double[][] _intrinsics;
		private int _intrinsicsWidth;
		/**
		 * Number of still images calibration collects before it solves.
		 */
		private final int _NUM_CALIBRATION_IMAGES;
		private Runnable _showPreviewModeInGestureViewRunnable;
				
		CameraPreviewCallback() {
			_markerPointsWorld = new double[4][2];
			_intrinsics = new double[3][3]; 
			_NUM_CALIBRATION_IMAGES = Views._resources.getInteger(R.integer.numCalibrationImages);
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Views._mainActivity);
			Resources resources = Views._resources;
			String intrinsicsWidthKey = resources.getString(R.string.intrinsicsWidthPreferencesKey);

			// For a saved calibration, rows 0 and 1 are read from keys built from the value key
			// plus the row and column digits; row 1, column 2, for example, uses the key followed
			// by "12". Row 2 stays zero here, and calculateIntrinsics sets the last entry of the
			// adapted matrix to 1.
			if (preferences.contains(intrinsicsWidthKey)) {
				// read intrinsics values from preferences 
				_intrinsicsWidth = preferences.getInt(intrinsicsWidthKey, _intrinsicsWidth);
				String intrinsicsValueKey = resources.getString(R.string.intrinsicsValuePreferencesKey);
				for (int row = 0, rows = _intrinsics.length-1, cols = _intrinsics[0].length; row < rows; row++)
					for (int col = 0; col < cols; col++)
						_intrinsics[row][col] = Double.parseDouble(preferences.getString(intrinsicsValueKey + row + col, String.valueOf(_intrinsics[row][col])));
			} else {
				_intrinsicsWidth = _intrinsicsDefaultWidth;
				for (int row = 0; row < _intrinsics.length; row++)
					for (int col = 0; col < _intrinsics[0].length; col++)
						_intrinsics[row][col] = _intrinsicsDefault[row][col];
			}


			// The looper thread prepares a Looper and builds the Handler while holding the lock,
			// notifies, then releases the lock and enters the loop.
			_previewThread = new Thread(Thread.currentThread().getThreadGroup(), new Runnable() {
				@Override
				public void run() {
					synchronized(_previewThreadSarterSynchronizer) {
						Looper.prepare();
						_previewHandler = new Handler() {
							@Override
							public void handleMessage(Message pMessage) {
								// After releaseCamera has nulled the camera, queued messages are
								// discarded without effect.
								Camera camera = _camera;
								if (camera == null) return;
								// Unknown codes map to null and are ignored.
								MessageEnum cmd = _cmdMessagesMap.get(pMessage.what);
								if (cmd != null) {
									switch (cmd) {
									case ON_PREVIEW_FRAME:
										CameraPreviewCallback.this.onPreviewFrameThreaded((byte[])pMessage.obj);
										break;
									case TOGGLE_PREVIEW_MODE:
										CameraPreviewCallback.this.togglePreviewModeThreaded((Boolean)pMessage.obj);
										break;
									case SWITCH_TO_CALIBRATION_MODE:
										CameraPreviewCallback.this.switchToCalibrationModeThreaded();
										break;
									case ENABLE_TEXTURE_MODE:
										CameraPreviewCallback.this.enableTextureModeThreaded((Boolean)pMessage.obj);
										break;
									case CHANGE_THRESHHOLD:
										CameraPreviewCallback.this.changeThresholdThreaded((int[])pMessage.obj);
										break;
									case SETUP_MARKER_POINTS:
										CameraPreviewCallback.this.setupMarkerPointsThreaded();
										break;
									case ON_PICTURE_TAKEN:
										CameraPreviewCallback.this.onPictureTakenThreaded((byte[])pMessage.obj);
										break;
									case LOAD_PLACE_IMAGE:
										CameraPreviewCallback.this.loadPlaceImageThreaded((Bitmap)pMessage.obj);
										break;
									}
								}
							}
						};

						_previewThreadSarterSynchronizer.notify();
					}

					Looper.loop();
				}

			}, _PREVIEW_MESSAGE_HANDLER_THREAD_NAME);

			// The lock is taken before start, so the new thread cannot reach notify until wait
			// releases it. The notification therefore cannot be missed, and _previewHandler is set
			// by the time the constructor returns.
			synchronized(_previewThreadSarterSynchronizer) {
				_previewThread.start();
				// start the thread and wait until is creates its _previewHandler
				try {
					_previewThreadSarterSynchronizer.wait();
				} catch (InterruptedException e) { /* nothing to do */ }
			}

		}

		/**
		 * Ends the message loop without waiting for it; messages still queued are not handled.
		 */
		void pausePreview() {
			// the callback is dropped with the camera, so its message loop ends
			_previewHandler.getLooper().quit();
		}
		/**
		 * Ends the loop, then keeps retrying join after interrupts until the thread has finished.
		 */
		void shutdown() {
			_previewHandler.getLooper().quit();
			Thread t = _previewThread;
			while (true)
				try {
					t.join();
					break;
				} catch (InterruptedException e) { }
		}
		void setupMarkerPoints() {
			_previewHandler.sendEmptyMessage(MessageEnum.SETUP_MARKER_POINTS._cmd);

		}
		private void setupMarkerPointsThreaded() {
			// Half the marker edge, using integer division; a dimension of 150 puts the corners at
			// ±75.
			int markerDimension = ModelView.getMarkerDimension()/2;

			_markerPointsWorld[0][0] = -1*markerDimension; // top-left-corner world x
			_markerPointsWorld[0][1] = markerDimension; //  top-left-corner world y

			_markerPointsWorld[1][0] = markerDimension; // top-right-corner world x
			_markerPointsWorld[1][1] = markerDimension; // top-right-corner world y

			_markerPointsWorld[2][0] = -1*markerDimension; // bottom-left-corner world x
			_markerPointsWorld[2][1] = -1*markerDimension; // bottom-left-corner world y

			_markerPointsWorld[3][0] = markerDimension; // bottom-right-corner world x
			_markerPointsWorld[3][1] = -1*markerDimension; // bottom-right-corner world y

		}

		/**
		 * Removes the stored width and the six stored matrix entries, restores the default matrix,
		 * then recomputes the scaled camera parameters.
		 */
		void resetIntrinsics() {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Views._mainActivity);
			String intrinsicsWidthKey = Views._resources.getString(R.string.intrinsicsWidthPreferencesKey);

			// only if we have found previously calibrated parameters in the SP 
			if (preferences.contains(intrinsicsWidthKey)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(intrinsicsWidthKey);
				String intrinsicsValueKey = Views._resources.getString(R.string.intrinsicsValuePreferencesKey);
				for (int row = 0, rows = _intrinsics.length-1, cols = _intrinsics[0].length; row < rows; row++)
					for (int col = 0; col < cols; col++)
						editor.remove(intrinsicsValueKey + row + col);
				editor.commit();
			}

			_intrinsicsWidth = _intrinsicsDefaultWidth;
			_intrinsics = new double[3][3];
			for (int row = 0; row < _intrinsics.length; row++)
				for (int col = 0; col < _intrinsics[0].length; col++)
					_intrinsics[row][col] = _intrinsicsDefault[row][col];

			calculateIntrinsics();
		}
		/**
		 * Scales the stored matrix down to the current detection width. Example: with the default
		 * 2560-wide matrix and a 640-wide camera size, scale is 4, so each entry of the first two
		 * rows is divided by 4. It also updates the model view's perspective and refreshes the
		 * marker world points.
		 */
		private void calculateIntrinsics() {
			CameraSize cameraSize = _cameraSize;
			// In preview mode this (re)starts the camera preview.
			setCameraPreviewSize(_camera, cameraSize);
			int cameraWidth = cameraSize._width;
			int cameraHeight = cameraSize._height;

			double scale = _intrinsicsWidth / (double) cameraWidth;
			
			double adaptedIntrinsics[][] = new double[_intrinsics.length][_intrinsics[0].length];
			
			for (int row = 0; row < adaptedIntrinsics[0].length; row++) {
				String oriIntrinsicsRowString = "";
				for (int col = 0; col < adaptedIntrinsics.length; col++) {
					adaptedIntrinsics[row][col] = _intrinsics[row][col] / scale;
					oriIntrinsicsRowString += adaptedIntrinsics[row][col] + "\t";
				}
				if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.DEBUG)) Logging.log(MainActivity._LOG_TAG, Log.DEBUG, "ori intrinsics " + row + ": " + oriIntrinsicsRowString);
			}

			// The division would otherwise turn the homogeneous 1 into 1/scale, so it is restored
			// here.
			adaptedIntrinsics[adaptedIntrinsics[0].length - 1][adaptedIntrinsics.length - 1] = 1;

			final CameraParams cameraParams = new CameraParams(cameraWidth, cameraHeight, adaptedIntrinsics);
			CameraPreviewCallback.this._cameraParams = cameraParams;
			Views._modelView.setPerspective(cameraWidth, cameraHeight, (float)cameraParams.getVerticalFOV());

			setupMarkerPointsThreaded(); // update markerDimensions
		}
		
		void changeThreshhold(int[] pTouchPoint) {
			_previewHandler.sendMessage(_previewHandler.obtainMessage(MessageEnum.CHANGE_THRESHHOLD._cmd, pTouchPoint));
		}
		/**
		 * Maps the touch from view pixels to camera pixels; a 960-wide view over a 640-wide
		 * preview turns x 480 into 320. The touch is ignored outside preview mode, or before any
		 * frame has created a detector.
		 */
		private void changeThresholdThreaded(int[] pTouchPoint) {
			if (_inPreviewMode && _markerDetector != null) {
				CameraSize cameraSize = _cameraSize;
				int touchX = (int) (pTouchPoint[0] * ((float) cameraSize._width / CameraView.this.getWidth()));
				int touchY = (int) (pTouchPoint[1] * ((float) cameraSize._height / CameraView.this.getHeight()));
				_markerDetector.adjustThreshold(touchX, touchY);
			}
		}

		void loadPlaceImage(Bitmap pBitmap) {
			_previewHandler.sendMessage(_previewHandler.obtainMessage(MessageEnum.LOAD_PLACE_IMAGE._cmd, pBitmap));
		}
		/** Processes a loaded still image at the high resolution instead of the camera preview. */
		private void loadPlaceImageThreaded(Bitmap pBitmap) {
			// Stops live frames and drops queued ones before switching to PreviewHigh, so no frame
			// is processed with the wrong size.
			synchronized (_cameraSizeChangeSynchronizer) {
				_camera.setOneShotPreviewCallback(null);
				_previewHandler.removeMessages(MessageEnum.ON_PREVIEW_FRAME._cmd);
				Views._markerView.drawMarkerView(null, null);
				
				_inPreviewMode = false;
				_cameraSize = CameraSize.PreviewHigh;
				calculateIntrinsics();
				
				// Detection runs synchronously on the bitmap's luminance, at the PreviewHigh size.
				onPreviewFrameThreaded(createStillImage(pBitmap));
		
				_placeBgImage = null; // the image has been processed
				Views._modelView.displayModel(true);
				Views._modelView.requestRender();
			}
		}

		void togglePreviewMode(boolean pPreview) {
			_previewHandler.sendMessage(_previewHandler.obtainMessage(MessageEnum.TOGGLE_PREVIEW_MODE._cmd, pPreview));
		}
		/**
		 * The steps run in order: cancel the one-shot callback and purge queued frames, switch the
		 * size and intrinsics, then either re-arm the callback or start autofocus. Autofocus leads
		 * through takePicture to onPictureTaken and a still image.
		 */
		private void togglePreviewModeThreaded(boolean pPreview) {
			synchronized (_cameraSizeChangeSynchronizer) {
				Camera camera = _camera;
				camera.setOneShotPreviewCallback(null);
				_previewHandler.removeMessages(MessageEnum.ON_PREVIEW_FRAME._cmd);
				Views._markerView.drawMarkerView(null, null);
				_inPreviewMode = pPreview;
				_cameraSize = pPreview ? CameraSize.PreviewLow : CameraSize.PreviewHigh;

				calculateIntrinsics();

				if (pPreview)
					camera.setOneShotPreviewCallback(this);
				else
					camera.autoFocus(this);
			}
		}

		void switchToCalibrationMode() {
			_previewHandler.sendEmptyMessage(MessageEnum.SWITCH_TO_CALIBRATION_MODE._cmd);
		}
		private void switchToCalibrationModeThreaded() {
			CameraView.this._calibrationMode = true;
		}
		void enableTextureMode(boolean pEnable) {
			_previewHandler.sendMessage(_previewHandler.obtainMessage(MessageEnum.ENABLE_TEXTURE_MODE._cmd, pEnable));
		}
		/**
		 * Leaving texture mode drops the IBRModelBox, so the next texture capture builds a new one
		 * from the current box corners.
		 */
		private void enableTextureModeThreaded(boolean pEnable) {
			CameraView.this._textureMode = pEnable;
			if (!pEnable)
				_ibrModelBox = null;
		}
		public CameraSize getCameraSize() {
			synchronized (_cameraSizeChangeSynchronizer) {
				return _cameraSize;
			}
		}
		
		private CameraParams _cameraParams;

		private IBRModelBox _ibrModelBox;
		private Runnable _showStillImageButtonInGestureViewRunnable;

		@Override
		public void onPreviewFrame(byte[] pPreviewImage, Camera pCamera) {
			// Runs on the camera's callback thread and only forwards the frame to the preview
			// thread.
			if (pPreviewImage == null || pCamera == null) return;

			_previewHandler.sendMessage(_previewHandler.obtainMessage(MessageEnum.ON_PREVIEW_FRAME._cmd, pPreviewImage));
		}
		/**
		 * Shared detection step for live frames (camera YUV data) and still images (luminance from
		 * createStillImage). It reads the mode, camera and size once at the start and detects a
		 * marker. With four corners it builds a pose and, depending on the mode, feeds the
		 * still-image editor, calibration or texture capture, then draws the projected marker and
		 * aims the 3D model. Without a marker it hides the overlays and updates the help text or
		 * reports the miss.
		 */
		private void onPreviewFrameThreaded(byte[] pPreviewImage) {
			long detectionStartTime = System.currentTimeMillis();
			boolean inPreviewMode = _inPreviewMode;
			Camera camera = _camera;
			CameraSize cameraSize = _cameraSize;
			ModelView modelView = Views._modelView;

			try {
				int width = cameraSize._width;
				int height = cameraSize._height;

				// if the image size does not correspond to cameraSize, adopt the effective camera size
				if (inPreviewMode && width * height * 3/2  != pPreviewImage.length) {
					Camera.Parameters cameraParams = camera.getParameters();
					int originalWidth, originalHeight;

					Camera.Size camsize;
					if (inPreviewMode)
						camsize = cameraParams.getPreviewSize();
					else
						camsize = cameraParams.getPictureSize();

					originalWidth = camsize.width;
					originalHeight = camsize.height;
					
					if (!matchesAspectRatio(originalWidth, originalHeight))
						throw new Exception("camera size does not match required aspect ratio: " + originalWidth + "x" + originalHeight);

					if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO)) Logging.log(MainActivity._LOG_TAG, Log.INFO, "effective camera resolution differs from determined resolution: " + originalWidth + "x" + originalHeight);

					// Writes into the shared enum constant, so later frames and getCameraSize see
					// the adopted size.
					cameraSize._width = width = originalWidth;
					cameraSize._height = height = originalHeight;

					calculateIntrinsics();
					// The finally block re-arms the callback, so the next frame is processed at
					// the new size.
					return; // try again on next preview image
				}

				Bitmap bitmap = null;
				// Still images draw over the bitmap that createStillImage already put in the
				// marker view; live frames pass no bitmap.
				if (!inPreviewMode)
					bitmap = Views._markerView._previewBitmap;

				// A new detector is created for each frame; changeThresholdThreaded adjusts the
				// most recent one.
				_markerDetector = new MarkerDetector(pPreviewImage, width, height);
				
				Marker marker = _markerDetector.detectMarker();
				
				if (marker != null) {
					double[][] containerCorners = marker.orderedCorners;

					// In case we have "corrupted" corners
					// or in case not all corners were detected
					if (containerCorners != null && marker.orderedCorners.length == 4) {

						final Geometry3D geometry3D = new Geometry3D(_markerPointsWorld, containerCorners, _cameraParams);

						// For a still image outside calibration, the image and camera pose go to
						// the box-point editor, and the gesture view switches to still-image mode
						// on the UI thread.
						if (!inPreviewMode && !_calibrationMode) {
							Views._boxPointsView.setBackgroundBitmap(bitmap);
							Views._boxPointsView.setCameraProjection(geometry3D.getRotation(), geometry3D.getTranslation(), _cameraParams.getIntrinsicParams());
							if (_showStillImageButtonInGestureViewRunnable == null) {
								_showStillImageButtonInGestureViewRunnable = new Runnable() {
									@Override
									public void run() {
										Views._gestureView.showStillImageMode();
									}
								};
							}
							Views._mainActivity.runOnUiThread(_showStillImageButtonInGestureViewRunnable);
						}
						
						// Calibration collects corners only from still images.
						if (!inPreviewMode && _calibrationMode)
							calibrateCamera(containerCorners, width, height);
						// After the textures are made, a toggle back to preview is queued; it runs
						// after this method returns.
						if (!inPreviewMode && _textureMode) {
							createTextures(bitmap, width, height, geometry3D);
							
							togglePreviewMode(true);
							modelView.showTextures(true);
							modelView.updateTransform();
						}
						
						
						double[][] markerpatchInImageView = geometry3D.getMarkerProjections();
						// The projected corners are in camera pixels and are scaled to the marker
						// view rectangle; a 960-wide rect over a 640-wide image gives factor 1.5.
						float factorX = Views._markerView._viewRect.width() / (float) width;
						float factorY = Views._markerView._viewRect.height() / (float) height;
						int cornerIdx = 0;
						
						// scale the projected corners to the marker view
						for (double[] cornerCoords : markerpatchInImageView) {
							markerpatchInImageView[cornerIdx][0] = cornerCoords[0] * factorX;
							markerpatchInImageView[cornerIdx][1] = cornerCoords[1] * factorY;
							cornerIdx++;
						}

						// Swap top left and top right corner
						double sx = markerpatchInImageView[1][0];
						double sy = markerpatchInImageView[1][1];

						markerpatchInImageView[1][0] = markerpatchInImageView[0][0];
						markerpatchInImageView[1][1] = markerpatchInImageView[0][1];

						markerpatchInImageView[0][0] = sx;
						markerpatchInImageView[0][1] = sy;

						Views._markerView.drawMarkerView(markerpatchInImageView, bitmap);
						Views._rulerView.hide();
						Views._gestureView.showMarkerDetected(true);
						// The model stays hidden during calibration. In live preview it is shown,
						// with help text that matches the gesture mode.
						if (_calibrationMode)
							modelView.displayModel(false);
						else if (inPreviewMode) {
							modelView.displayModel(true);
							Views._mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (Views._gestureView._mode == GestureView.Mode.CAPTURE) {
										Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPreviewMeasureDetected));
									} else if (Views._gestureView._mode == GestureView.Mode.PLACE) {
										Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPreviewPlaceDetected));
									} else if (Views._gestureView._mode == GestureView.Mode.TEXTURE) {
										Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPreviewTextureDetected));
									} else if (Views._gestureView._mode == GestureView.Mode.CALIBRATE) {
										Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPreviewCalibrateDetected));
									}
								}
							});
						}
						// Aims the model view's camera at the marker pose and refreshes its
						// transform.
						modelView.cameraLookAt(geometry3D);
						modelView.updateTransform();
						return;
					}
				}
				// no marker was detected
				if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.DEBUG)) Logging.log(MainActivity._LOG_TAG, Log.DEBUG, "no marker found");
				Views._gestureView.showMarkerDetected(false);
				Views._modelView.displayModel(false);
				Views._markerView.drawMarkerView(null, null);
				// For a still image without a marker the UI returns to preview mode. A gallery
				// image prompts the user to pick another image, and a taken picture shows a toast
				// instead.
				if (!inPreviewMode) {
					Views._mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Views._gestureView.showPreviewMode();
							if (Views._gestureView._placeStillImage) {
								// Log event
								MainActivity.sendAnalytics("Place Mode - Gallery Image loaded without marker");
								new AlertDialog.Builder(Views._mainActivity)
									.setMessage(getResources().getString(R.string.stillImageMarkerNotFoundDialog))
									.setNegativeButton(android.R.string.cancel, null)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface pDialogInterface, int pWhichButton) {
											Intent prompt = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											Views._mainActivity.startActivityForResult(prompt, 40);
										}
									})
									.show();

							}
							else {
								Views._mainActivity.showToast(Views._mainActivity.getResources().getString(R.string.markerNotDetected));
							}
						}
					});
					

				} else {
					Views._mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (Views._gestureView._mode == GestureView.Mode.CAPTURE) {
								Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPreviewMeasure));
							} else if (Views._gestureView._mode == GestureView.Mode.PLACE) {
								Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPreviewPlace));
							} else if (Views._gestureView._mode == GestureView.Mode.TEXTURE) {
								Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPreviewTexture));
							} else if (Views._gestureView._mode == GestureView.Mode.CALIBRATE) {
								Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPreviewCalibrate));
							}
						}
					});
				}
				return;
			} catch (Exception e) {
				if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.ERROR)) {
					Logging.log(MainActivity._LOG_TAG, Log.ERROR, "onPreviewFrameThreaded: " + e);
					e.printStackTrace();
				}
			} finally {
				// Runs on every path, including exceptions and early returns, so the live loop
				// keeps requesting one frame at a time.
				if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.DEBUG)) Logging.log(MainActivity._LOG_TAG, Log.DEBUG, "detection time: " + (System.currentTimeMillis() - detectionStartTime));
				if (inPreviewMode) {
					camera.setOneShotPreviewCallback(this);
				}
			}
		}

		/**
		 * Decodes the JPEG as RGB_565, then converts it to luminance.
		 */
		private byte[] createStillImage(byte[] pJpegImageData) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap previewBitmap = BitmapFactory.decodeByteArray(pJpegImageData, 0, pJpegImageData.length, options);
			return createStillImage(previewBitmap);
		}

		/** Converts a still image taken or loaded from file system into a luminance image and displays it */
		private byte[] createStillImage(Bitmap previewBitmap) {
			// The output has one byte per pixel at the current camera size (PreviewHigh in still
			// mode), unlike the 1.5 bytes of live frames.
			CameraSize cameraSize = _cameraSize;
			int width = cameraSize._width;
			int height = cameraSize._height;


			// Scaling
			Bitmap myPeviewBitmap = Bitmap.createScaledBitmap(previewBitmap, width, height, false);

			byte[] yuvImage = new byte[width * height];

			int y, x, pix, r, b, g;
			for (y = 0; y < height; y++) {
				for (x = 0; x < width; x++) {
					// convert RGB to luminance
					pix = myPeviewBitmap.getPixel(x, y);
					r = Color.red(pix);
					g = Color.green(pix);
					b = Color.blue(pix);
					// Integer luma, where the whole sum is shifted because + binds tighter than
					// >>. White (255,255,255) gives 56228 >> 8 = 219, plus 16 = 235; black gives
					// 16.
					yuvImage[y * width + x] =
							(byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16); // Y
				}
			}


			// Rotation affects only the bitmap shown in the marker view, not the returned
			// luminance.
			if (_cameraRotation != 0) {
				// Rotate
				Matrix rotateMatrix = new Matrix();
				rotateMatrix.setRotate(_cameraRotation);

				myPeviewBitmap = Bitmap.createBitmap(myPeviewBitmap, 0, 0, width, height, rotateMatrix, true);
			}
			Views._markerView.drawMarkerView(null, myPeviewBitmap);
			return yuvImage;
		}

		/**
		 * Converts the still bitmap to packed RGB bytes and lets the IBRModelBox derive face
		 * textures from the marker pose. Each texture is then written into the wire-frame model,
		 * which is marked unsaved.
		 */
		private void createTextures(Bitmap pPreviewBitmap, int pWidth, int pHeight, Geometry3D pGeometry3D) {
			WireFrameBox model = (WireFrameBox)Views._modelView._model;

			int y, x, pix, r, g, b, offset = 0;

			// Getting the RGB values out of the bitmap
			byte[] rgbPixels = new byte[pWidth * pHeight * Texture.BytesPerPixel];
			for (y = 0; y < pHeight; y++) { // go up the y-axes
				for (x = 0; x < pWidth; x++) { // go up the x-axes
					pix = pPreviewBitmap.getPixel(x, y);
					r = Color.red(pix);
					g = Color.green(pix);
					b = Color.blue(pix);

					// Three bytes per pixel, row by row from the top, into a buffer of width *
					// height * Texture.BytesPerPixel bytes.
					rgbPixels[offset++] = (byte)r;
					rgbPixels[offset++] = (byte)g;
					rgbPixels[offset++] = (byte)b;
				}
			}
			
			// Built from the first texture image of a session, using either the vertex editor's 3D
			// coordinates or the model's box edges depending on the interaction mode. Later images
			// reuse the same instance.
			if (_ibrModelBox == null) {
				// create an instance of IBRModelBox handling this calibration
				double[][] boxPoints;
				if (Views._gestureView._interactionMode == GestureView.InteractionMode.VERTEX_BASED)
					boxPoints = Views._boxPointsView.getBox3DCoords();
				else
					boxPoints = model.getBoxEdgeCoordinates();
				_ibrModelBox = new IBRModelBox(boxPoints, _cameraParams.getIntrinsicParams());
			}
			Texture rgbPixelsTexture = new Texture(rgbPixels, pWidth, pHeight, 0);
			Texture[] textures = _ibrModelBox.processNewImage(rgbPixelsTexture, pGeometry3D.getRotation(), pGeometry3D.getTranslation());
			
			// A null result leaves the model's textures unchanged.
			if (textures == null) return;
			
			int imageWidth, imageHeight, textureIdx;
			for (Texture texture : textures) {
				imageWidth = texture.getWidth();
				imageHeight = texture.getHeight();
				rgbPixels = texture.getImage();
				
				Bitmap textureBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
				textureIdx = 0;
				// Texture rows are read bottom-up, so the first stored row fills the bitmap's last
				// row.
				for (y = imageHeight-1; y >= 0; y--) { // the texture rows are stored bottom-up
					for (x = 0; x < imageWidth; x++) { // go up the x-axes
						textureBitmap.setPixel(x, y, Color.rgb(
								FaceData.byteToInt(rgbPixels[textureIdx]),
								FaceData.byteToInt(rgbPixels[textureIdx + 1]),
								FaceData.byteToInt(rgbPixels[textureIdx + 2])));
						textureIdx += Texture.BytesPerPixel;
					}
				}
				
				model.setTexture(WireFrameBox._faceIdDirectionMap.get(texture.getFaceID()), textureBitmap, false);
				Views._modelView._model._saved = false;
			}
			
		}

		/**
		 * Stores the corners of each calibration still image, and the first call allocates the
		 * collection. Once _NUM_CALIBRATION_IMAGES sets are stored, it solves for intrinsics at
		 * this picture width and reports the result. On success it saves the width and rows 0 and
		 * 1; either way it then leaves calibration mode. Until then it shows the progress dialog.
		 */
		private void calibrateCamera(double[][] pContainerCorners, int pWidth, int pHeight) {

			final int numCalibrationImages = _NUM_CALIBRATION_IMAGES;
			
			if (_numCalibrationPreviews == 0) {
				_calibrationOrderedCorners = new double[numCalibrationImages][4][2];
			}
			
			_calibrationOrderedCorners[_numCalibrationPreviews++] = pContainerCorners;

			if (_numCalibrationPreviews == numCalibrationImages) {
				// run calibration
				MarkerBasedCalibrationT calib = new MarkerBasedCalibrationT(_calibrationOrderedCorners, _markerPointsWorld, pWidth, pHeight);
				double[][] calibratedIntrinsics = calib.getCalibratedIntrinsics();
				boolean fail = calibratedIntrinsics == null;

				Resources res = Views._resources;
				Views._mainActivity.showMessage(fail ? 
						Views._resources.getString(R.string.calibrationFailedMessage) : 
							Views._resources.getString(R.string.calibrationSuccessMessage));

				if (!fail) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Views._mainActivity);
					SharedPreferences.Editor editor = preferences.edit();

					// The new matrix is valid for this picture width. calculateIntrinsics scales
					// from it the next time it runs, for example on the next preview toggle.
					_intrinsicsWidth = pWidth;

					editor.putInt(res.getString(R.string.intrinsicsWidthPreferencesKey), _intrinsicsWidth);
					String intrinsicsValueKey = res.getString(R.string.intrinsicsValuePreferencesKey);
					String intrinsicsMatrix = "";
					for (int row = 0, rows = _intrinsics.length-1, cols = _intrinsics[0].length; row < rows; row++) {
						intrinsicsMatrix = "";
						for (int col = 0; col < cols; col++) {
							_intrinsics[row][col] = calibratedIntrinsics[row][col];
							editor.putString(intrinsicsValueKey + row + col, String.valueOf(_intrinsics[row][col]));
							intrinsicsMatrix += _intrinsics[row][col] + "\t";
						}
						Log.i("Jordan", row + ": " + intrinsicsMatrix);
						if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.DEBUG)) Logging.log(MainActivity._LOG_TAG, Log.DEBUG, "new Intrinsics " + row + ": " + intrinsicsMatrix);
					}

					editor.commit();

					
					MainActivity.sendAnalytics("Calibration finished");
					finishCalibrationMode();

				} else {
					finishCalibrationMode();	
				}
			} else {
				showCalibrationProgressDialog();
			}
		}
		/**
		 * The bar shows the images collected so far, for example 2 of 5. Continue returns the
		 * gesture view to preview for the next picture; Cancel discards the collected corners.
		 */
		void showCalibrationProgressDialog() {
			int numImages = _numCalibrationPreviews;
			Resources res = Views._resources;
			calibrationProgressDialog = new ProgressDialog(Views._mainActivity);
			calibrationProgressDialog.setMessage(res.getString(R.string.calibrationProgressMessage, numImages, _NUM_CALIBRATION_IMAGES));
			calibrationProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			calibrationProgressDialog.setMax(_NUM_CALIBRATION_IMAGES);
			calibrationProgressDialog.incrementProgressBy(numImages);
			calibrationProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getText(R.string.continueCalibrationModeButtonText), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface pDialog, int pWhich) {
					if (_showPreviewModeInGestureViewRunnable == null) {
						_showPreviewModeInGestureViewRunnable = new Runnable() {
							@Override
							public void run() {
								Views._gestureView.showPreviewMode();
							}
						};
					}
					Views._mainActivity.runOnUiThread(_showPreviewModeInGestureViewRunnable);
				}
			});
			calibrationProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface pDialog, int pWhich) {
					finishCalibrationMode();	
				}
			});
			calibrationProgressDialog.show();
		}
		/**
		 * Resets the counter, flag and collected corners; the gesture view is updated on the UI
		 * thread.
		 */
		void finishCalibrationMode() {
			_numCalibrationPreviews = 0;
			_calibrationMode = false;
			_calibrationOrderedCorners = null;
			Views._mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Views._gestureView.finishCalibrationMode();
				}
			});
		}
		@Override
		public void onAutoFocus(boolean pSuccess, Camera pCamera) {
			pCamera.takePicture(null, null, this); // raw, postview, jpeg
		}
		@Override
		public void onPictureTaken(byte[] pImageData, Camera pCamera) {
			// Null image data is ignored.
			if (pImageData != null) {
				_previewHandler.sendMessage(_previewHandler.obtainMessage(MessageEnum.ON_PICTURE_TAKEN._cmd, pImageData));
			}
		}
		private void onPictureTakenThreaded(byte[] pImageData) {
			// Uses the same detection path as live frames, at picture resolution.
			onPreviewFrameThreaded(createStillImage(pImageData));
			Views._mainActivity.saveStillImageOrientation();
		}
		
		@Override
		public void onError(int pError, Camera pCamera) {
			final String errorMessage;
			 switch (pError) {
				 case Camera.CAMERA_ERROR_SERVER_DIED: errorMessage = "server died"; break;
				default: errorMessage = "unknown"; break;
			 }
			if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.ERROR)) Logging.log(MainActivity._LOG_TAG, Log.ERROR, "camera error: " + errorMessage);
		}

		private void setCameraPreviewSize(Camera pCamera, CameraSize pCameraSize) {
			// Restarts the preview only while in preview mode.
			if (_inPreviewMode) pCamera.startPreview();
		}
	
		
		/**
	     * Decodes an Android camera YUV byte array into an RGB int array.
	     * 
	     * @param pOut
	     *            Your output int array
	     * @param pIn
	     *            The Android Camera's raw YUV byte array
	     * @param pWidth
	     *            The width of the Camera's PreviewSize
	     * @param pHeight
	     *            The height of the Camera's PreviewSize
	     * @throws NullPointerException
	     *             If either array is null
	     * @throws IllegalArgumentException
	     *             If pOut isn't large enough to hold (width * height)
	     *             ints or if pIn isn't large enough to hold (width *
	     *             height * 3/2) bytes
	     */
	    private void decodeYUV(int[] pOut, byte[] pIn, int pWidth, int pHeight) throws NullPointerException, IllegalArgumentException {
	        // The luma of row j, column i sits at j * width + i. The chroma pair for each 2x2
	        // block follows the sz luma bytes. Example: at width 640, pixel (5,3) uses offset sz +
	        // 640 + 4, the pair already read for column 4.
	        int sz = pWidth * pHeight;
	        if (pOut == null)
	            throw new NullPointerException("buffer 'pOut' is null");
	        if (pOut.length < sz)
	            throw new IllegalArgumentException("buffer 'pOut' size " + pOut.length + " < minimum " + sz);
	        if (pIn == null)
	            throw new NullPointerException("buffer 'pIn' is null");
	        if (pIn.length < sz * 3 / 2)
	            throw new IllegalArgumentException("buffer 'pIn' size " + pIn.length + " < minimum " + sz * 3 / 2);
	        int i, j, y;
	        int Cb = 0, Cr = 0, index = 0;
	        int R, G, B;
	        int pixPtr, jDiv2;
	        for (j = 0; j < pHeight; j++) {
	            pixPtr = j * pWidth;
	            jDiv2 = j >> 1;
	            for (i = 0; i < pWidth; i++) {
	                y = pIn[pixPtr];

	                // Size adjustment
	                if (y < 0)
	                    y = 255 + y;
	 
	                // Chroma is read on even columns and reused for the odd column beside it.
	                if ((i & 0x1) != 1) {

	                    final int cOff = sz + jDiv2 * pWidth + (i >> 1) * 2 ;
	                    Cb = pIn[cOff];
	                    if (Cb < 0) {
	                    	Cb += 127;
	                    } else {
	                    	Cb -= 128;
	                    }
	                    Cr = pIn[cOff + 1];
	                    if (Cr < 0) { 
	                    	Cr += 127;
	                    } else {
	                    	Cr -= 128;
	                    }
	                }
	                // The shift sums approximate the conversion factors: Cr * (1 + 1/4 + 1/8 +
	                // 1/32) = 1.40625 for red and Cb * (1 + 1/2 + 1/4 + 1/64) = 1.765625 for blue.
	                // Each channel is clamped to 0..255.
	                R = y + Cr + (Cr >> 2) + (Cr >> 3) + (Cr >> 5);
	                if (R < 0) {
	                	R = 0;
	                } else if (R > 255) {
	                	R = 255;
	                }

	                G = y - (Cb >> 2) + (Cb >> 4) + (Cb >> 5) - (Cr >> 1) + (Cr >> 3) + (Cr >> 4) + (Cr >> 5);
	                if (G < 0) {
	                	G = 0;
	                } else if (G > 255) {
	                	G = 255;
	                }
	                
	                B = y + Cb + (Cb >> 1) + (Cb >> 2) + (Cb >> 6);
	                if (B < 0) {
	                	B = 0;
	                }
	                else if (B > 255) {
	                	B = 255;
	                }

	            	pixPtr++;

	                // 8 bit a - b - g - r
	                pOut[index++] = 0xff000000|(B<<16)|(G<<8)|(R);
	            }
	        }

	    }

	}

	/**
	 * Exact float comparison. 640x480 matches because both divisions round the exact value 4/3 to
	 * the same float; 1280x720 does not.
	 */
	private static boolean matchesAspectRatio(float width, float height) {
		return (width / height == _PICTURE_ASPECT_RATIO);
	}

	/**
	 * 
	 * @param pParameters
	 * @param pPreviewWidth requested width in pixel
	 * @param pPeviewHeight
	 * @return camera resolution of a suitable preview image resolution or null if no appropriate size was found.
	 */
	private static Point getCameraPreviewResolution(Camera.Parameters pParameters, int pPreviewWidth, int pPeviewHeight, boolean pUsePreviewResolution) {

		// Picks among sizes with exactly a 4:3 ratio by the sum of the width and height
		// differences. An exact match ends the search, and ties keep the earliest size. Example: a
		// request of 640x480 with 800x600 (distance 280) and 320x240 (distance 560) available
		// gives 800x600. Returns null when no 4:3 size exists, including when the list is empty.
		List<Camera.Size> availiablePreviewSizes = pUsePreviewResolution ? pParameters.getSupportedPreviewSizes() : pParameters.getSupportedPictureSizes();

		int foundWidth = 0;
		int foundHeight = 0;

		int minDistance = Integer.MAX_VALUE;

		for ( Camera.Size availiablePreviewSize : availiablePreviewSizes) {
			int availableWidth = availiablePreviewSize.width;
			int availableHeight = availiablePreviewSize.height;

			if (matchesAspectRatio(availableWidth, availableHeight)) {

				int distance = Math.abs(availableWidth - pPreviewWidth) + Math.abs(availableHeight - pPeviewHeight);
				if (distance == 0) {
					// we found an exact match
					foundWidth = availableWidth;
					foundHeight = availableHeight;
					break;
				} else if (distance < minDistance) {
					// save foundWidth && foundHeight that has minimum distance to width and height
					minDistance = distance;

					foundWidth = availableWidth;
					foundHeight = availableHeight;
				}

			}
		}

		if (foundWidth == 0 || foundHeight == 0)
			return null;


		return new Point(foundWidth, foundHeight);
	}


}
