package de.cynezo.maren.furnishing.client2.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.melvitor.labs.markerDetect.Geometry3D;

import de.cynezo.maren.furnishing.client2.android.util.Generics;
import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox;

import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL Command Message Handler.<br>
 * holds an EGL context and processes the command messages given to the
 * handler it was created with
 * 
 * 
 */
public class GlMessageHandler {

	/** Commands to send from class view and to be processed in our thread */
	private enum MessageEnum {
		/** Surface has been created */
		SURFACE_CREATED,
		/** Surface has been destroyed */
		SURFACE_DESTROYED,
		/** Surface has changed */
		SURFACE_CHANGED,
		/** Shutdown */
		SHUTDOWN,
		/** Set new perspective */
		SET_PERSPECTIVE,
		/** Setup new model */
		SETUP_MODEL,
		/** Draw next frame */
		DRAW_FRAME,
		/** Transform model */
		UPDATE_TRANSFORM,
		/** Resize model */
		SET_SIZE,
		/** Adjust camera perspective */
		CAMERA_LOOK_AT,
		/** Perform a ray pick */
		CHECK_PICK,
		/** Perform automatic edge marking */
		MARK_EDGES,
		/** Switch mode (move<->size) */
		SWITCH_MODE,
		/** Take a screenshot */
		TAKE_SCREENSHOT,
		/** Update textures */
		UPDATE_TEXTURES;

		/** Command identifier */
		int _cmd;
	}

	/** Mapping of command ids to commands */
	final static Map<Integer, MessageEnum> _cmdMessagesMap = Generics.newHashMap(MessageEnum.values().length);
	static {
		// Ids follow declaration order starting at 0. Sending and handling both go through _cmd,
		// so reordering the enum stays consistent within a run.
		int numMessage = 0;
		for (MessageEnum m : MessageEnum.values()) {
			m._cmd = numMessage++;
			_cmdMessagesMap.put(m._cmd, m);
		}
	}
	/** My messagehandler that does all the real work */
	private final Handler _myHandler;
	/** The holder of the surface that is shown to the user */
	private final SurfaceHolder _surfaceHolder;
	/** Model renderer */
	private final ModelView.Renderer _renderer;
	/** GL Context */
	private GL10 _gl;
	/** EGL Helper */
	private final EglHelper _eglHelper;
	/** Indicates whether we alread have a surface */
	private boolean _hasSurface = false;
	/** The surface's size, for setting up a new context */
	private int _width, _height;

	private class EglHelper {

		EGL10 _egl;
		EGLDisplay _eglDisplay;
		EGLSurface _eglSurface;
		EGLConfig _eglConfig;
		EGLContext _eglContext;

		private void start(int[] pConfigSpec) {
			// Only one config is asked for, and the context shares with none. No window surface
			// exists until createSurface runs on SURFACE_CREATED.
			_egl = (EGL10) EGLContext.getEGL();
			_eglDisplay = _egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			_egl.eglInitialize(_eglDisplay, version);
			EGLConfig[] configs = new EGLConfig[1];
			int[] num_config = new int[1];
			_egl.eglChooseConfig(_eglDisplay, pConfigSpec, configs, 1, num_config);
			_eglConfig = configs[0];
			_eglContext = _egl.eglCreateContext(_eglDisplay, _eglConfig, EGL10.EGL_NO_CONTEXT, null);
			_eglSurface = null;
		}

		private GL createSurface(SurfaceHolder pSurfaceHolder) {
			// The old surface is unbound before it is destroyed. The context is kept, so GL state
			// held by the context outlives a surface change.
			if (_eglSurface != null) {
				_egl.eglMakeCurrent(_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				_egl.eglDestroySurface(_eglDisplay, _eglSurface);
			}
			_eglSurface = _egl.eglCreateWindowSurface(_eglDisplay, _eglConfig, pSurfaceHolder, null);
			// The surface and context become current on the calling thread, which must be the one
			// that later issues GL calls.
			_egl.eglMakeCurrent(_eglDisplay, _eglSurface, _eglSurface, _eglContext);
			return _eglContext.getGL();
		}

		private boolean swap() {
			_egl.eglSwapBuffers(_eglDisplay, _eglSurface);
			// Only EGL_CONTEXT_LOST gives false; any other error after the swap still counts as
			// success.
			return _egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
		}

		private void finish() {
			// Teardown goes surface, then context, then display. Each is nulled, so a second call
			// does nothing.
			if (_eglSurface != null) {
				_egl.eglMakeCurrent(_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				_egl.eglDestroySurface(_eglDisplay, _eglSurface);
				_eglSurface = null;
			}
			if (_eglContext != null) {
				_egl.eglDestroyContext(_eglDisplay, _eglContext);
				_eglContext = null;
			}
			if (_eglDisplay != null) {
				_egl.eglTerminate(_eglDisplay);
				_eglDisplay = null;
			}
		}
	}

	/**
	 * @param pRenderer
	 *            Renderer
	 * @param pHandler
	 *            Messagehandler of my thread
	 * @param pSurfaceHolder
	 *            holder of the view's surface
	 */
	GlMessageHandler(ModelView.Renderer pRenderer, Handler pHandler, SurfaceHolder pSurfaceHolder) {
		_myHandler = pHandler;
		_renderer = pRenderer;
		_surfaceHolder = pSurfaceHolder;
		_eglHelper = new EglHelper();
		_eglHelper.start(_renderer.getConfigSpec());
	}

	private void executeCommand(MessageEnum pMessage) {
		// Commands are only queued here. They run later on the handler's thread, in the order
		// sent.
		_myHandler.sendEmptyMessage(pMessage._cmd);
	}

	private void executeCommand(MessageEnum pMessage, Object pObject) {
		_myHandler.sendMessage(_myHandler.obtainMessage(pMessage._cmd, pObject));
	}

	/**
	 * Execute the surfaceCreated command
	 */
	void surfaceCreated() {
		executeCommand(MessageEnum.SURFACE_CREATED);

	}

	/**
	 * Execute the surfaceDestroyed command
	 */
	void surfaceDestroyed() {
		executeCommand(MessageEnum.SURFACE_DESTROYED);
	}

	/**
	 * Execute the surfaceChanged command
	 * @param pWidth
	 *            the new surface's width
	 * @param pHeight
	 *            the new surface's height
	 */
	void surfaceChanged(int pWidth, int pHeight) {
		// don't use executeCommand() here since we use arg1 and arg2
		_myHandler.sendMessage(_myHandler.obtainMessage(MessageEnum.SURFACE_CHANGED._cmd, pWidth, pHeight));
	}

	/**
	 * Execute the setPerspective command
	 * @param pWidth
	 *            the new surface's width
	 * @param pHeight
	 *            the new surface's height
	 * @param pFOVY
	 *            the new surface's FOVY
	 */
	void setPerspective(int pWidth, int pHeight, float pFOVY) {
		// don't use executeCommand() here since we use arg1, arg2 and obj
		_myHandler.sendMessage(_myHandler.obtainMessage(MessageEnum.SET_PERSPECTIVE._cmd, pWidth, pHeight, pFOVY));
	}

	/**
	 * Execute the shutdown command
	 */
	void shutdown() {
		executeCommand(MessageEnum.SHUTDOWN);
	}

	/**
	 * Execute the drawFrame command
	 */
	void drawFrame() {
		executeCommand(MessageEnum.DRAW_FRAME);
	}

	/**
	 * Execute the updateTransform command
	 */
	void updateTransform() {
		executeCommand(MessageEnum.UPDATE_TRANSFORM);
	}

	/**
	 * Execute the cameraLoookAt command
	 * @param pGeometry3D
	 *            rectangle formed by 4 points for which camera perspective is adjusted
	 */
	void cameraLookAt(Geometry3D pGeometry3D) {
		executeCommand(MessageEnum.CAMERA_LOOK_AT, pGeometry3D);
	}

	/**
	 * Execute the markedges command
	 * @param p2Direction
	 *            Defines which direction to mark. If null, automatically determine
	 */
	void markEdges(WireFrameBox.Direction p2Direction) {
		executeCommand(MessageEnum.MARK_EDGES, p2Direction);
	}

	/**
	 * Switch touch screen mabipulation mode
	 * @param p2MoveMode
	 *            move mode (otherwise size mode)
	 */
	void switchMode(boolean p2MoveMode) {
		executeCommand(MessageEnum.SWITCH_MODE, p2MoveMode);
	}

	/**
	 * Setup model
	 */
	void setupModel() {
		executeCommand(MessageEnum.SETUP_MODEL);
	}

	/**
	 * Set a model's size
	 * @param pSize
	 *            model's size
	 */
	void setSize(float[] pSize) {
		executeCommand(MessageEnum.SET_SIZE, pSize);
	}

	/**
	 * Make a screenshot
	 * @param pIsFileThumbnail
	 *            whether for file preview or application
	 * @param pAddWatermark
	 *            add a watermark to the screenshot?
	 */
	void takeScreenShot(boolean pIsFileThumbnail, boolean pAddWatermark) {
		// A message carries one object, so both flags go in an array. Index 0 is the thumbnail
		// flag and index 1 the watermark flag, as read back in handleMessage.
		boolean[] obj = new boolean[] { pIsFileThumbnail, pAddWatermark };
		executeCommand(MessageEnum.TAKE_SCREENSHOT, obj);
	}

	/**
	 * Update the model's texture
	 * @param pDirectionBitmapMap
	 *            map of directions onto textures
	 */
	void updateTextures(Map<de.cynezo.maren.furnishing.client2.android.util.WireFrameBox.Direction, Bitmap> pDirectionBitmapMap) {
		executeCommand(MessageEnum.UPDATE_TEXTURES, pDirectionBitmapMap);
	}

	/**
	 * handle a command message
	 * @param pMessage the message to handle
	 */
	@SuppressWarnings("unchecked")
	void handleMessage(Message pMessage) {
		// Ids not in the map, such as other messages on the same handler, are ignored.
		MessageEnum m = _cmdMessagesMap.get(pMessage.what);
		if (m == null)
			return;
		switch (m) {
			case SURFACE_CREATED :
				_gl = (GL10) _eglHelper.createSurface(_surfaceHolder);
				_renderer.surfaceCreated(_gl);
				// This is set only after the renderer has seen the new surface, so no frame is
				// drawn before that.
				_hasSurface = true;
				break;
			case SURFACE_DESTROYED :
				// Only drawing stops here. The EGL surface is replaced on the next SURFACE_CREATED
				// or released on SHUTDOWN.
				_hasSurface = false;
				break;
			case SURFACE_CHANGED :
				_width = pMessage.arg1;
				_height = pMessage.arg2;
				_renderer.sizeChanged(_gl, pMessage.arg1, pMessage.arg2);
				// This queues a DRAW_FRAME instead of drawing now, so commands already queued run
				// first.
				drawFrame();
				break;
			case SHUTDOWN :
				// _gl is null if no surface was ever created; the renderer's shutdown is then
				// skipped, but EGL is still released.
				if (_gl != null)
					_renderer.shutdown(_gl);
				_eglHelper.finish();
				// Quitting the looper ends this thread, so commands queued after SHUTDOWN are
				// never handled.
				Looper.myLooper().quit();
				break;
			case SET_PERSPECTIVE :
				_renderer.setPerspective(_gl, pMessage.arg1, pMessage.arg2, (Float) pMessage.obj);
				drawFrame();
				break;
			case SETUP_MODEL :
				// This draws right away rather than queuing, so the set-up model is shown before
				// later queued commands run.
				Views._modelView.setupModelThreaded(null, true);
				doDrawFrame();
				break;
			case DRAW_FRAME :
				doDrawFrame();
				break;
			case UPDATE_TRANSFORM :
				Views._modelView.updateTransformThreaded();
				break;
			case SET_SIZE :
				Views._modelView.setSizeThreaded((float[]) pMessage.obj);
				break;
			case CAMERA_LOOK_AT :
				Views._modelView.cameraLookAtThreaded((Geometry3D) pMessage.obj);
				break;
			case CHECK_PICK :
				break;
			case MARK_EDGES :
				Views._modelView.markEdgesThreaded((WireFrameBox.Direction) pMessage.obj);
				break;
			case SWITCH_MODE :
				Views._modelView.switchModeThreaded((Boolean) pMessage.obj);
				doDrawFrame();
				break;
			case TAKE_SCREENSHOT : {
				// A frame is drawn first so the screenshot reflects every command handled before
				// it.
				doDrawFrame();
				boolean[] obj = (boolean[]) pMessage.obj;
				_renderer.takeScreenShot(_gl, obj[0], obj[1]);
			}
				break;
			case UPDATE_TEXTURES :
				Views._modelView.updateTexturesThreaded((Map<WireFrameBox.Direction, Bitmap>) pMessage.obj);
				break;
			default :
				break;
		}
	}

	private void doDrawFrame() {
		// Without a surface, both drawing and the buffer swap are skipped.
		if (_hasSurface) {
			_renderer.drawFrame(_gl);
			if (!_eglHelper.swap()) {
				// The context is lost, e.g. after the device slept: EGL starts again, and the
				// new context gets the surface, the renderer's set-up and the size before the
				// next frame.
				_hasSurface = false;
				_eglHelper.finish();
				_eglHelper.start(_renderer.getConfigSpec());
				surfaceCreated();
				surfaceChanged(_width, _height);
			}
		}
	}
}
