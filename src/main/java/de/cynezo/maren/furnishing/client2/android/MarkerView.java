package de.cynezo.maren.furnishing.client2.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.cynezo.maren.furnishing.client2.android.util.Logging;

/**
 * marks model edges and allows to mark model edges 
 * 
 *
 */
public class MarkerView extends SurfaceView implements SurfaceHolder.Callback {

	/** Drawing surface */
	private SurfaceHolder _surfaceHolder;
	/** Drawing color and stuff */
	private Paint _paint;
	/** Preview bitmap for model textures */
	Bitmap _previewBitmap;
	/** View rectangle */
	Rect _viewRect;

	/**
	 * regular constructor
	 * @param pContext
	 *            Application context
	 */
	public MarkerView(Context pContext) {
		super(pContext);
		init(pContext);
	}

	/**
	 * constructor to use when inflating with xml
	 * @param pContext Application context
	 * @param pAttrs Attributes
	 */
	public MarkerView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		init(pContext);
	}

	/**
	 * common initializer
	 * @param pContext Application context
	 */
	public void init(Context pContext) {
		// Each constructed instance replaces the shared reference, so the most recent one wins.
		Views._markerView = this;

		_surfaceHolder = getHolder();
		_surfaceHolder.addCallback(this);
		// A transparent format lets views beneath this surface show through cleared areas.
		_surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		_paint = new Paint();
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setAntiAlias(true);

		Resources resources = Views._resources;
		_paint.setColor(Color.parseColor(resources.getString(R.string.markerOutlineColor)));
		_paint.setStrokeWidth(resources.getInteger(R.integer.markerOutlineWidth));
		if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO))
			Logging.log(MainActivity._LOG_TAG, Log.INFO, "MarkerView init()");

	}

	/**
	 * react to surface creation event
	 * @param pHolder Holder of surface
	 */
	@Override
	public void surfaceCreated(SurfaceHolder pHolder) {
		if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO))
			Logging.log(MainActivity._LOG_TAG, Log.INFO, "MarkerView surfaceCreated()");
	}

	/**
	 * react to surface change event
	 * @param pHolder Holder of surface
	 * @param pFormat Format of surface
	 * @param pWidth New surface width
	 * @param pHeight New surface height
	 */
	@Override
	public void surfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight) {
		// drawMarkerView scales background bitmaps into this rectangle, which is first set here.
		// Passing two nulls just clears the surface.
		_viewRect = new Rect(0, 0, pWidth, pHeight);
		drawMarkerView(null, null);
		if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO))
			Logging.log(MainActivity._LOG_TAG, Log.INFO, "MarkerView surfaceChanged()");
	}

	/**
	 * asked to determine its size, honor aspect ratio
	 * @param pWidthMeasureSpec width requirements from the parent
	 * @param pHeightMeasureSpec height requirements from the parent
	 */
	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		int h = resolveSize(getSuggestedMinimumHeight(), pHeightMeasureSpec);
		int w = resolveSize(getSuggestedMinimumWidth(), pWidthMeasureSpec);
		// This keeps a 4:3 shape. A landscape 600-high view gets width 800, and a portrait
		// 480-wide view gets height 640. A square counts as portrait.
		boolean landscape = w > h;
		w = landscape ? (int) (h * (4f / 3f)) : w;
		h = landscape ? h : (int) (w * (4f / 3f));
		setMeasuredDimension(w, h);
	}

	/**
	 * react to surface destroy event
	 * @param pHolder Holder of surface
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder pHolder) {
		if (Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO))
			Logging.log(MainActivity._LOG_TAG, Log.INFO, "MarkerView surfaceDestroyed()");
	}

	/**
	 * draw on surface
	 * @param pPoints 2 dimensional points to draw straight lines between in sequence
	 * @param pBackGroundBitmap bitmap image (projection result) to show when no currently marked edges are present
	 */
	void drawMarkerView(double[][] pPoints, Bitmap pBackGroundBitmap) {
		SurfaceHolder surfaceHolder = _surfaceHolder;
		// lockCanvas gives null when the surface isn't ready, and then nothing is drawn.
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas != null) {
			try {
				// The whole surface is cleared to transparent on every call, so earlier lines and
				// bitmaps disappear.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				if (pBackGroundBitmap != null) {
					// The last background passed in is kept as the texture preview.
					_previewBitmap = pBackGroundBitmap;
					Rect src = new Rect(0, 0, pBackGroundBitmap.getWidth(), pBackGroundBitmap.getHeight());
					canvas.drawBitmap(pBackGroundBitmap, src, _viewRect, null);
				}
				if (pPoints != null) {
					Paint paint = _paint;
					// Exactly four points are used and joined into a closed quadrilateral. Fewer
					// than four throws ArrayIndexOutOfBoundsException, and extra points are
					// ignored.
					double[] p_prev = pPoints[0];
					for (int p = 1; p < 4; p++) {
						double[] p_next = pPoints[p];
						canvas.drawLine((float) p_prev[0], (float) p_prev[1], (float) p_next[0], (float) p_next[1], paint);
						p_prev = p_next;
					}
					// This closes the outline from the fourth point back to the first.
					canvas.drawLine((float) p_prev[0], (float) p_prev[1], (float) pPoints[0][0], (float) pPoints[0][1], paint);
				}
			} finally {
				// Posting in finally keeps the surface from staying locked if drawing throws.
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
