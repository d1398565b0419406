package de.cynezo.maren.furnishing.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melvitor.labs.markerDetect.Config;
import com.melvitor.labs.markerDetect.Geometry3D;
import com.melvitor.labs.markerDetect.OpenGLCalculator;

import de.cynezo.maren.furnishing.client2.android.util.AssetsManager;
import de.cynezo.maren.furnishing.client2.android.util.Logging;
import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

import se.brilenia.android.demo.scene.LightNode;
import se.brilenia.android.demo.scene.Node;
import se.brilenia.android.demo.scene.camera.Camera;
import se.brilenia.android.demo.scene.state.Light;
import se.brilenia.android.demo.scene.state.Material;

// --- class ModelView ------------------------------------------------------------------------------------------------

public class ModelView extends SurfaceView implements SurfaceHolder.Callback {

    // --- members ----------------------------------------------------------------------------------------------------
    private static final String _GL_MESSAGE_HANDLER_THREAD_NAME = "glMessageHandler";
    /** GL message handler and calling thread. */
    private GlMessageHandler _glMessageHandler;
    private Thread _glMessageThread;
    /** Used in onStart() to wait until _glMessageThread has created the GL message handler. */
    private final Object _glMessageThreadStarterSynchronizer = new Object();

    /** Runnable to be run in the context of the gesture thread to initialize the model in the gesture view. */
    private Runnable _setupModelInGestureViewRunnable;

    /** <b>The</b> renderer, knows how to deal with OpenGL ES 1.1.
     * also has the single camera. */
    public Renderer _renderer;

    /** Root node of the scene. */
    private Node _world;

    /** Last know camera position in OpenGl coordinates */
    private double[] _cameraXYZ;
    /** Used to synchronize camera updates with reads of the last known camera position. */
    private final Object _cameraLookAtSynchronizer = new Object();

    /** Our modell in the scene, all state of the model is contained in here. */
    FurnitureModel _model;

    private int _width;
    private int _height;
    private final Light _light = new Light();
    private final Camera _camera = new Camera();

    /** Used to hold the most recently written screen shot file.
     * A different file is used for each screen shot. */
    File _screenShotFile;
     String _screenShotFileExtension;
     String _screenShotFilePrefix;

    final Object _takeScreenShotSynchronizer = new Object();

    private final PointF _pickCoords = new PointF();
    private int _fileThumbnailHeight;

    /** Runnable to be run in the context of the gesture thread to update the status text after an action. */
    private Runnable _setStatusTextInGestureViewRunnable;

    // --- constructor ------------------------------------------------------------------------------------------------
    public ModelView(Context pContext) {
        super(pContext);
        init(pContext);
    }

    public ModelView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        init(pContext);
    }
    // --- init -------------------------------------------------------------------------------------------------------
    public void init(Context pContext) {
        Views._modelView = this;

        final Resources r = Views._resources;
        _screenShotFileExtension = r.getString(R.string.screenshotFileExtension);
        _screenShotFilePrefix = r.getString(R.string.screenshotFilePrefix);
        _fileThumbnailHeight = r.getInteger(R.integer.fileThumbnailHeight);

        // copy default models form assets to internal storage...
        final Activity mainActivity = Views._mainActivity;
        // The "models" asset folder is copied into internal storage every time a view is
        // constructed.
        AssetsManager.extractAssetFiles(mainActivity.getAssets(), null, mainActivity.getFilesDir(), "models");

        final SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        // A transparent pixel format lets views behind this surface show through where nothing is
        // drawn.
        holder.setFormat(PixelFormat.TRANSPARENT);

        if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO)) Logging.log(MainActivity._LOG_TAG, Log.INFO, "ModelView init()");
    }

    // --- callbacks implementation and OpenGL ES initialization --------------------------------------------------------
    @Override
    public void surfaceCreated(SurfaceHolder pHolder) {
        // Called when the surface is created or recreated.
        pHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        pHolder.setFormat(PixelFormat.TRANSPARENT);
        if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO)) Logging.log(MainActivity._LOG_TAG, Log.INFO, "ModelView surfaceCreated()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder pHolder) {
        if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO)) Logging.log(MainActivity._LOG_TAG, Log.INFO, "ModelView surfaceDestroyed()");
    }

    /** Called when surface has been created.
     * We start GL and the message pump here. */
    void onStart() {
        // The renderer is kept across surface restarts, so its scene and camera survive.
        if (_renderer == null) {
            _renderer = new Renderer();
        }
        final Renderer renderer = _renderer;
        // Start looper/queue for GL stuff.
        _glMessageThread = new Thread(Thread.currentThread().getThreadGroup(),
                new Runnable() {
            @Override
            public void run() {
                // wait for start completion of this thread in onStart()...
                synchronized(_glMessageThreadStarterSynchronizer) {
                    // A Handler binds to the looper of the thread that creates it, so prepare()
                    // must run first and on this thread.
                    Looper.prepare();
                    final Handler h = new Handler() {
                        @Override
                        public void handleMessage(final Message pMessage) {
                            // This reads the field when a message arrives. That happens only after
                            // Looper.loop() has started, by which time the field below has been
                            // assigned.
                            _glMessageHandler.handleMessage(pMessage);
                        }
                    };
                    _glMessageHandler = new GlMessageHandler(renderer, h, getHolder());
                    // Unblock start caller onStart()
                    _glMessageThreadStarterSynchronizer.notify();
                }
                // start pumping...
                Looper.loop();
            }
        },
        _GL_MESSAGE_HANDLER_THREAD_NAME);
        // The handler is not created until the new thread has called Looper.prepare(), so the new thread's
        // run() is wrapped in synchronized{} and the calling thread waits here on the same object.
        synchronized(_glMessageThreadStarterSynchronizer) {
            // Wait for handler initialization in _glMessageThread.run()...
            _glMessageThread.start();
            try {
                _glMessageThreadStarterSynchronizer.wait();
            } catch (InterruptedException e) {
                // ignored
            }
        }

        // Send setup messages.
        _glMessageHandler.surfaceCreated();
        _glMessageHandler.surfaceChanged(_width, _height);
        // Views._modelView is this view, registered in init().
        Views._modelView.displayModel(true);

        // The scene is built only once. Later restarts reuse _world and the renderer's scene.
        if (_world == null) {
            createWorld(renderer);
        }

        // Outside of preview mode draw the marker view into the preview bitmap.
        if (!Views._gestureView._previewMode) {
            Views._markerView.drawMarkerView(null, Views._markerView._previewBitmap);
        }
    }

    void onStop() {
        Material.clearMaterial();
        // Send shutdown message.
        if (_glMessageHandler != null) {
            _glMessageHandler.surfaceDestroyed();
            _glMessageHandler.shutdown();
            // Terminate and wait for thread termination.
            final Thread t = _glMessageThread;
            // onStop() blocks until the GL thread has ended, even if this thread is interrupted. A
            // restart in surfaceChanged() therefore never runs two GL threads at once.
            while (true) {
                try {
                    t.join();
                    break;
                } catch (InterruptedException ignored) {
                    // retry until the thread has terminated
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight) {
        // isCreating() is false when an existing surface changes size or format. In that case the
        // old GL thread is stopped and a new one started.
        if (!pHolder.isCreating()) {
            // Surface is not new -> stop GL Thread etc.
            onStop();
        }
        _width = pWidth;
        _height = pHeight;
        // Surface is created or replaced (size or format change).
        onStart();
        if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO)) Logging.log(MainActivity._LOG_TAG, Log.INFO, "ModelView surfaceChanged()");
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        // make sure aspect ratio is always 4:3
        int measuredHeight = resolveSize(getSuggestedMinimumHeight(), pHeightMeasureSpec);
        // The width is derived only from the height, so the width spec is not used. For example, a
        // height of 480 gives a width of 640.
        int measuredWidth = (int) (measuredHeight * 4.0f/3.0f);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    void setPerspective(final int pWidth, final int pHeight, final float pFOVY) {
        _glMessageHandler.setPerspective(pWidth, pHeight, pFOVY);
    }


    // --- Drawing ----------------------------------------------------------------------------------------------------
    public void requestRender() {
        _glMessageHandler.drawFrame();
    }

    @Override
    public void draw(final Canvas pCanvas) {
        requestRender();
    }

    /** Update model transformation after loading or geometry update from gesture focus panel. */
    void updateTransform() {
        _glMessageHandler.updateTransform();
    }
    void updateTransformThreaded() {
        _model.updateTransform();
    }

    /** Update model transformation after scaling model in z. */
    void setSize(final float[] pSize) {
        _glMessageHandler.setSize(pSize);
    }
    void setSizeThreaded(final float[] pSize) {
        // setSize() enforces new size and dimension by setting up a new model.
        setupModelThreaded(pSize, true);
    }

    /** Set OpenGL camera to look at the model from the camera position and observation of the marker. */
    void cameraLookAt(final Geometry3D pGeometry3D) {
        _glMessageHandler.cameraLookAt(pGeometry3D);
    }

    void cameraLookAtThreaded(Geometry3D pGeometry3D) {
        // This takes the same lock as getCameraXYZ(), so a reader never sees _cameraXYZ while the
        // camera is halfway through an update.
        synchronized (_cameraLookAtSynchronizer) {
            // stabilize camera position, must be performed with clear camera coordinate system
            if (Config.CAMERA_STABILIZATION_ENABLED) {pGeometry3D.stabilize();}
            // Position and direction camera in world...
            final OpenGLCalculator myOpenGlCalculator =
                    new OpenGLCalculator(pGeometry3D.getRotation(), pGeometry3D.getTranslation(), 0);
            _cameraXYZ = myOpenGlCalculator.getOpenGLCamXYZ();
            final double[] center = myOpenGlCalculator.getOpenGlLookAt();
            final double[] up = myOpenGlCalculator.getOpenGLCamUpVector();
            _camera.lookAt((float)_cameraXYZ[0], (float)_cameraXYZ[1], (float)_cameraXYZ[2],
                    (float)center[0],
                    (float)center[1],
                    (float)center[2],
                    (float)up[0],
                    (float)up[1],
                    (float)up[2]);
        }
    }
    /** THREAD SAFE. */
    double[] getCameraXYZ() {
        // Returns null until cameraLookAtThreaded() has run once. The array returned is the one
        // held by the field.
        synchronized (_cameraLookAtSynchronizer) {
            return _cameraXYZ;
        }
    }

    /** Hightlights the current picked edges. */
    void markEdges(final WireFrameBox.Direction pDirection) {
        _glMessageHandler.markEdges(pDirection);
    }

    void markEdgesThreaded(final WireFrameBox.Direction pDirection) {
        ((WireFrameBox)_model).markEdges(false, pDirection, Views._gestureView._mode != GestureView.Mode.CAPTURE);
        requestRender();
    }

    /** Notifies the model that we are in move or scale mode. */
    void switchMode(final boolean pMoveMode) {
        _glMessageHandler.switchMode(pMoveMode);
    }

    void switchModeThreaded(final boolean pMoveMode) {
        final GestureView gestureView = Views._gestureView;
        try {
            // The finally block releases the gesture lock even if the cast or switchMode() throws.
            gestureView._direction = ((WireFrameBox)_model).switchMode(pMoveMode);
        }
        finally {
            gestureView._interactionLocked = false;
        }
    }

    // --- screen shot ------------------------------------------------------------------------------------------------
    void takeScreenShot(final boolean pIsFileThumbnail, final boolean pAddWatermark) {
        _glMessageHandler.takeScreenShot(pIsFileThumbnail, pAddWatermark);
    }

    // --- ModelView model ------------------------------------------------------------------------------------------------
    void displayModel(boolean pDisplayModel) {
        // On the first onStart() _model is still null, so this returns before the scene has been
        // created.
        if (_model != null && _model._topNode != null) {
            if (pDisplayModel) {
                _world.attachChild(_model._topNode);
            } else {
                _world.detachChild(_model._topNode);
            }
            requestRender();
        }
    }

    // --- GL camera and scene ----------------------------------------------------------------------------------------
    private void createWorld(final Renderer pRenderer) {
        // share camera
        pRenderer.setCamera(_camera);
        // initialize camera to identity
        _camera.setIdentity();

        // light coming from top
        _light.setPosition(0, 10000, 0, 1);
        _light.setSpotDirection(0, -1, 0);
        _light.setAmbient(1, 1, 1, 1);
        _light.setDiffuse(1, 1, 1, 1);
        _light.setSpecular(1, 1, 1, 1);
        _world = new LightNode("TopLight", _light);

        pRenderer.setScene(_world);

        // The initial model uses the marker dimension in every direction and no edge drawing.
        setupModelThreaded(null, false);
    }

    void setupModel() {
        _glMessageHandler.setupModel();
        requestRender();
    }

    void setupModelThreaded(final float[] pDimension, final boolean pDrawEdges) {
        final GestureView gestureView = Views._gestureView;
        try {
            // The old model's textures are cleared and its node is detached from the scene before
            // the replacement is built.
            if (_model != null) {
                final FurnitureModel oldModel = _model;
                if (oldModel instanceof WireFrameBox) {
                    ((WireFrameBox)oldModel).clearTextures();
                }
                _world.detachChild(oldModel._topNode);
            }
            setupWireFrameModel(pDimension);

            if (gestureView != null) {
                // The runnable is created once and reused for every rebuild.
                if (_setupModelInGestureViewRunnable == null) {
                    _setupModelInGestureViewRunnable = new Runnable() {
                        @Override
                        public void run() {
                            gestureView.setupModel();
                        }
                    };
                }
                // Gesture view setup is posted to the UI thread instead of running on the current
                // thread.
                Views._mainActivity.runOnUiThread(_setupModelInGestureViewRunnable);
            }
            // NOTE: After a new model has been set up we need a fresh set of marker points!
            CameraView cameraView = Views._cameraView;
            if (cameraView != null && cameraView._cameraPreviewCallback != null) {
                // The marker points are rebuilt because they belong to the previous model.
                cameraView._cameraPreviewCallback.setupMarkerPoints();
            }
        }
        finally {
            if (gestureView != null) {
                // The gesture view is unlocked whatever happens while the model is rebuilt.
                gestureView._interactionLocked = false;
            }
        }
        final FurnitureModel model = Views._modelView._model;
    }

    /** Called from setupModelThreaded(). */
    private void setupWireFrameModel(final float[] pDimension) {
        // create a wire frame box model with the marker dimension as edge length
        // (add 1/2 in y-direction so that box bottom lies in xz-plane at y == 0)
        final Resources r = Views._resources;
        // TODO use geometry data of CAD model as model dimensions and transform video geometry to match these coordinates
        final float shininess= r.getInteger(R.integer.wireFrameBoxEdgeShininess);
        final float staticAlpha = r.getDimension(R.dimen.wireFrameBoxEdgeAlpha);
        int dimension = getMarkerDimension();
        // The edge thickness is scaled from millimetres to the current marker dimension using
        // integer arithmetic. For example, thickness 5, dimension 200 and resource default 100
        // give 5*200/100 = 10. Multiplying before dividing keeps precision.
        final WireFrameBox model = new WireFrameBox(_world, dimension, dimension, dimension,
                r.getInteger(R.integer.wireFrameBoxEdgeThicknessMM) * dimension /
                        r.getInteger(R.integer.markerDimensionMMs), // edgeThickness
                buildMaterial(r, R.integer.wireFrameBoxEdgeColorRed, R.integer.wireFrameBoxEdgeColorGreen,
                        R.integer.wireFrameBoxEdgeColorBlue, staticAlpha, shininess),
                buildMaterial(r, R.integer.wireFrameBoxMoveEdgeColorRed, R.integer.wireFrameBoxMoveEdgeColorGreen,
                        R.integer.wireFrameBoxMoveEdgeColorBlue, staticAlpha, shininess),
                buildMaterial(r, R.integer.wireFrameBoxScaleEdgeColorRed, R.integer.wireFrameBoxScaleEdgeColorGreen,
                        R.integer.wireFrameBoxScaleEdgeColorBlue, staticAlpha, shininess),
                r.getInteger(R.integer.zScaleFactor),
                r.getInteger(R.integer.zScaleThreshhold),
                r.getInteger(R.integer.wireFrameBoxEdgePickBoxScale));
        _model = model;
        final float height;
        // With no dimension the box keeps the unscaled marker dimension, and setHasDimension() is
        // not called.
        if (pDimension == null) {
            // No dimension given: keep the marker dimension in all directions.
            height = dimension;
            model.setLocalScale(1.0f, 1.0f, 1.0f);
        }
        else {
            height = pDimension[1];
            // The box is built with every edge equal to the marker dimension, so the scale is the
            // requested size divided by that edge. For example, dimension 200 and size {400, 100,
            // 200} give scales 2, 0.5 and 1.
            model.setLocalScale(pDimension[0] / dimension,
                    height / dimension,
                    pDimension[2] / dimension);
            model.setHasDimension(true);
        }
        // The translation is half the height so that the box bottom sits at y == 0. For example, a
        // height of 100 puts the centre at y = 50.
        model.setLocalTranslation(0, height / 2.0f, 0);
        model.setLocalXRotation(0.0f);
        model.setLocalYRotation(0.0f);
        model.setLocalZRotation(0.0f);
        model.updateTransform();
    }

    private static float rgb2Float(int pRgb) {
        // Maps 0..255 to 0..1. For example, 255 gives 1.0 and 128 gives about 0.502.
        return pRgb/255.0f;
    }

    // color resources are all in range 0...255
    private Material buildMaterial(final Resources pResources, final int pResourceIdRed, final int pResourceIdGreen,
            final int pResourceIdBlue, final float pAlpha, final float pShininess) {
        final float red = rgb2Float(pResources.getInteger(pResourceIdRed));
        final float green = rgb2Float(pResources.getInteger(pResourceIdGreen));
        final float blue = rgb2Float(pResources.getInteger(pResourceIdBlue));
        final Material m = new Material();
        m.setAmbient(red, green, blue, pAlpha);
        m.setDiffuse(red, green, blue, pAlpha);
        // The specular colour is always white and opaque, whatever edge colour is chosen.
        m.setSpecular(1, 1, 1, 1);
        m.setShininess(pShininess);
        return m;
    }

    /**
     * Unlike clearTextures(), this does not check for null, so a model must already exist.
     */
    void showTextures(final boolean pShow) {
        ((WireFrameBox)_model).showTextures(pShow);
    }

    void clearTextures() {
        if (_model != null) {
            ((WireFrameBox)_model).clearTextures();
        }
    }

    void updateTextures(final Map<WireFrameBox.Direction, Bitmap> pDirectionBitmapMap) {
        _glMessageHandler.updateTextures(pDirectionBitmapMap);
    }

    void updateTexturesThreaded(final Map<WireFrameBox.Direction, Bitmap> pDirectionBitmapMap) {
        final WireFrameBox wireFrameBox = (WireFrameBox)_model;
        // Textures are hidden before they are cleared. A null map leaves the box without textures
        // and hidden.
        wireFrameBox.showTextures(false);
        wireFrameBox.clearTextures();
        if (pDirectionBitmapMap != null) {
            for(final WireFrameBox.Direction direction : pDirectionBitmapMap.keySet()) {
                final Bitmap bitmap = pDirectionBitmapMap.get(direction);
                wireFrameBox.setTexture(direction, bitmap, false);
            }
            // Textures are shown again only after every direction in the map has been set.
            wireFrameBox.showTextures(true);
            updateTransformThreaded();
        }
    }

    // --- The actual renderer... -------------------------------------------------------------------------------------
    class Renderer {

        // --- members ------------------------------------------------------------------------------------------------
        private Node _scene;

        private boolean _useVbos;

        // Near and far clipping planes of the perspective projection.
        private final float _ZNEAR = 200.0f;
        private final float _ZFAR = 8000.0f;    // distance from too far objects to be drawn

        // FOV-Y in degree
        private float _FOVY = 56.0f;

        private final Object _setCameraSynchronizer = new Object();

        long _lastFrame = 0;
        int _fps = 0;

        private Camera _camera;

        // --- constructor --------------------------------------------------------------------------------------------
        Renderer() {
            super();
            _lastFrame = System.currentTimeMillis();
            _camera = new Camera();
            useVBOs(true);
        }

        // --- Callbacks ----------------------------------------------------------------------------------------------
        void surfaceCreated(final GL10 pGl) {
            pGl.glDisable(GL10.GL_DITHER);
            pGl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
            // Set the background color to transparent black ( rgba ).
            pGl.glClearColor(0, 0, 0, 0);
            pGl.glEnable(GL10.GL_CULL_FACE);
            pGl.glCullFace(GL10.GL_BACK);

            pGl.glEnable(GL10.GL_DEPTH_TEST);
            pGl.glEnable(GL10.GL_LIGHTING);
            // LEQUAL also accepts fragments at exactly the stored depth.
            pGl.glDepthFunc(GL10.GL_LEQUAL);

            pGl.glShadeModel(GL10.GL_SMOOTH);

            // re-create vbos, as most of the opengl buffers are freed when the gl context is lost
            if(_scene != null) {
                if(_useVbos) {
                    // assume one of the buffers was deleted and regenerate all
                    _scene.forgetHardwareBuffers();
                    _scene.generateHardwareBuffers(pGl);
                }
            }
        }

        void sizeChanged(final GL10 pGl, final int pWidth, final int pHeight) {
            pGl.glViewport(0, 0, _width, _height);

            // The projection is set on the Camera class itself, not on the instance held here.
            Camera.setPerspective(_FOVY, pWidth, pHeight, _ZNEAR, _ZFAR);  

            pGl.glMatrixMode(GL10.GL_PROJECTION);
            pGl.glLoadMatrixf(Camera.getProjectionM(), 0);
        }
        
        void shutdown(final GL10 pGl) {
            if(_scene != null) {
                if(_useVbos)
                    _scene.freeHardwareBuffers(pGl);
            }
        }

        // --- Changing parameters ------------------------------------------------------------------------------------
        void setPerspective(final GL10 pGl, final int pWidth, final int pHeight, final float pFovy) {
            _FOVY = pFovy;
            sizeChanged(pGl, pWidth, pHeight);
        }

        // --- callback invoked when the surface is to be rendered ----------------------------------------------------
        void drawFrame(final GL10 pGl) {
            pGl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            pGl.glMatrixMode(GL10.GL_MODELVIEW);

            // Load the camera matrix as model view matrix
            synchronized (_setCameraSynchronizer) {
                // This shares a lock with setCamera(), so the camera reference cannot be swapped
                // while its matrix is being loaded.
                pGl.glLoadMatrixf(_camera.getModelM(), 0);
            }
            // Set array state: We'll use vertex arrays.
            pGl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            if (_scene != null) {
                if (_useVbos) {
                    // to keep up with changes, we generate new buffers each frame
                    _scene.generateHardwareBuffers(pGl);
                }
                _scene.draw(pGl);
            }
        }

        void takeScreenShot(final GL10 pGl, final boolean pIsFileThumbnail, final boolean pAddWatermark) {
            drawFrame(pGl);

            // Each int holds one RGBA pixel. For example, 640x480 needs 307200 ints per array.
            int b[]=new int[_width*_height];
            int bt[]=new int[_width*_height];
            IntBuffer ib=IntBuffer.wrap(b);
            ib.position(0);
            pGl.glReadPixels(0, 0, _width, _height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

            for(int i=0; i<_height; i++) {
              for(int j=0; j<_width; j++) {
                 int pix=b[i*_width+j];
                 // swap red and blue channels and flip the image vertically
                 pix=(pix & 0xff00ff00) | ((pix & 0x00ff0000) >> 16) | ((pix & 0x000000ff) << 16);
                 // GL rows start at the bottom and Bitmap rows start at the top, so row i lands in
                 // row height-i-1. For example, with a height of 480, row 0 becomes row 479.
                 bt[(_height - i - 1)*_width+j] = pix;
              }
            }
            Bitmap modelBitmap = Bitmap.createBitmap(bt, _width, _height, Bitmap.Config.ARGB_8888);
            final MarkerView markerView = Views._markerView; 
            final Bitmap previewBitmap = markerView._previewBitmap;
            final int w = previewBitmap.getWidth();
            final int h = previewBitmap.getHeight();
            // RGB_565 has no alpha channel, so the composed image is opaque.
            Bitmap fileBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            // scale the GL screen shot to the preview size and draw it over the preview
            modelBitmap = Bitmap.createScaledBitmap(modelBitmap, w, h, false);
            Canvas canvas = new Canvas(fileBitmap);
            // The preview is drawn first and the GL image second, so the model appears on top of
            // the camera preview.
            canvas.drawBitmap(previewBitmap, 0, 0, null);
            canvas.drawBitmap(modelBitmap, 0, 0, null);

            if (!pIsFileThumbnail) {
                // rotate screen shot if still images are requested in another orientation
                MainActivity mainActivity = Views._mainActivity;
                int orientationDegree = mainActivity.getStillImageOrientation();
                if (orientationDegree != 0) {
                    Matrix matrix = new Matrix();   
                    matrix.postRotate(orientationDegree);   
                    // a new bitmap is returned, see Bitmap.createBitmap JavaDoc!
                    fileBitmap = Bitmap.createBitmap(fileBitmap, 0, 0, fileBitmap.getWidth(), fileBitmap.getHeight(), matrix, true);
                }
   
                if (pAddWatermark) {
                    // watermark the screen shot
                    canvas = new Canvas(fileBitmap);
                    Bitmap watermark = BitmapFactory.decodeResource(Views._resources, R.drawable.watermark_144x108);
                    int x = 8;
                    // The watermark is placed 8 pixels from the left and bottom edges. For
                    // example, an image height of 480 and a watermark height of 108 give y = 364.
                    int y = fileBitmap.getHeight() - watermark.getHeight() - x;
                    canvas.drawBitmap(watermark, x, y, null);
                }
                
                // write screen shot to disk
                MainActivity mainActivity1 = Views._mainActivity;
                Date now = new Date();
                String fileExtension = _screenShotFileExtension;
                String filePathName = mainActivity1.getSaveLoadModelVolumesDir()
                        + "/"
                        + _screenShotFilePrefix
                        + MainActivity.formatFileName(DateFormat.getDateFormat(mainActivity1).format(now) + " "
                                + DateFormat.getTimeFormat(mainActivity1).format(now));
                // If the name is taken, the counter yields name_1, name_2 and so on until a name
                // is free. An existing file is never overwritten.
                int counter = 1;
                File file = new File(filePathName + fileExtension);
                while (file.exists()) {
                    file = new File(filePathName + "_" + counter++ + fileExtension);
                }
                OutputStream os = null;
                try {
                    os = new BufferedOutputStream(new FileOutputStream(file));
                    // JPEG at quality 100. The output stream is closed in the finally block.
                    fileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                }
                catch(final FileNotFoundException pEx) {
                    if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.WARN)) {
                        Logging.log(MainActivity._LOG_TAG, Log.WARN, "failed "
                                + "writing output file for screen shot '" + file + "': " + pEx);
                    }
                    // no file to announce or share, but the waiting thread is woken
                    synchronized (_takeScreenShotSynchronizer) {
                        _takeScreenShotSynchronizer.notify();
                    }
                    return;
                }
                finally {
                    if (os != null) {
                        try {
                            os.close();
                        }
                        catch(final Exception pEx) {
                            // ignore
                        }
                    }
                }
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                mainActivity1.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                        + file.getAbsolutePath())));
                _screenShotFile = file;
                Log.i("Debug", "screenshot written to: " + file + " Uri: " + Uri.fromFile(file));
                if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO)) Logging.log(MainActivity._LOG_TAG, Log.INFO, "screenshot written to "
                        + file);
            }
            else {
                // We store the file thumbnail in the FurnitureModel._thumbnailBitmap member.
                final int targetHeight = _fileThumbnailHeight;
                // This keeps the preview aspect ratio. For example, 640x480 with a target height
                // of 96 gives a width of 128.
                final int targetWidth = w * targetHeight / h;
                fileBitmap = Bitmap.createScaledBitmap(fileBitmap, targetWidth, targetHeight, false);
                _model._thumbnailBitmap = fileBitmap;
            }
            // Signal finsihed action.
            synchronized (_takeScreenShotSynchronizer) {
                // This wakes one thread waiting on _takeScreenShotSynchronizer after the thumbnail
                // or the file has been handled.
                _takeScreenShotSynchronizer.notify();
            }
        }

        // --- setter -------------------------------------------------------------------------------------------------
        void setScene(final Node pScene) {
            _scene = pScene;
        }

        void useVBOs(final boolean pUseVbos) {
            _useVbos = pUseVbos;
        }
    
        // --- getter -------------------------------------------------------------------------------------------------
        int[] getConfigSpec() {
            // Declare the number of bits for the depth buffer and each component: red,green,blue,alpha.
            final int r=8;
            final int g=8;
            final int b=8;
            final int a=8;
            final int d=16;
            // EGL attribute lists are key/value pairs ended by EGL_NONE.
            return new int[] { 
                EGL10.EGL_DEPTH_SIZE, d, 
                EGL10.EGL_RED_SIZE, r, 
                EGL10.EGL_GREEN_SIZE, g, 
                EGL10.EGL_BLUE_SIZE, b, 
                EGL10.EGL_ALPHA_SIZE, a, 
                EGL10.EGL_NONE
            };
        }

        void setCamera(final Camera pCamera) {
            synchronized (_setCameraSynchronizer) {
                _camera = pCamera;
            }
        }
        
        // --- helper -------------------------------------------------------------------------------------------------
        private void printFPS() {
            long now = System.currentTimeMillis();
            // Frames are counted per window of at least one second. The count is logged and reset
            // when the window ends.
            if(now - _lastFrame >= 1000) {
                if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.DEBUG)) Logging.log(MainActivity._LOG_TAG, Log.DEBUG, _fps + " fps");
                _fps = 0;
                _lastFrame = now;
            }
            else
                _fps++;
        }
    
    } // renderer ...

    float[] getModelSize() {
        FurnitureModel model = _model;
        float[] scale = model.getLocalScale();
        float[] size = model.getSize();
        // The displayed size per axis is the base size times the local scale. For example, 200
        // scaled by 0.5 gives 100.
        float[] retSize = new float[] { size[0] * scale[0], size[1] * scale[1], size[2] * scale[2] };
        return retSize;
    }

    static int getMarkerDimension() {
        Resources resources = Views._resources;
        MainActivity mainActivity = Views._mainActivity;
        // A marker dimension stored in the preferences overrides the resource default.
        int markerDimension = PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt(resources.getString(
                R.string.markerDimensionsMMsPreferencesKey), resources.getInteger(R.integer.markerDimensionMMs));
        return markerDimension;
    }
    
} // ModelView...
