/*
 * Draws the tab a user grabs to open or close the sliding panel, and passes its touches to the
 * owning SlidingOutView's gesture detector. At each measure it renders two half-height bitmaps,
 * one for the open look and one for the closed look, and wraps each in a mirroring shader that
 * onDraw paints over the whole view. SlidingOutView must set _slidingOutView before any touch
 * arrives, and calls setOpenState to choose which look is drawn and whether the view is shifted
 * left.
 */
package de.cynezo.maren.furnishing.client2.android.SlidingOutView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.cynezo.maren.furnishing.client2.android.R;
import de.cynezo.maren.furnishing.client2.android.Views;

public class Handle extends View {
    private final Paint _handleClosedPaint = new Paint();
    /**
     * Starts as a copy of the closed paint; the two paints then differ only by the bitmap shader
     * each gets in onMeasure.
     */
    private final Paint _handleOpenPaint = new Paint(_handleClosedPaint);
    private int _width, _height;
    private boolean _isOpen = false;
    private float _closeTranslate;
    SlidingOutView _slidingOutView;

    public Handle(Context pContext) {
        super(pContext);
    }

    public Handle(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);

        int pHeight = View.MeasureSpec.getSize(pHeightMeasureSpec);
        int pWidth = View.MeasureSpec.getSize(pWidthMeasureSpec);
        _width = pWidth;
        _height = pHeight;
        // The closed shift is 20 percent of the width plus 2 pixels to the left, so a width of 100
        // gives -22 and the left part of the tab is cut off.
        _closeTranslate = -_width/100f*20f-2;

        Resources r = Views._resources;
        int themeBackgroundColor = r.getColor(R.color.themeBackgroundColor);
        int themeBackgroundAlphaColor = r.getColor(R.color.themeBackgroundAlphaColor);
        int sliderBorderColor = r.getColor(R.color.sliderBorderColor);

        float _height_DIV_2 = _height/2f;

        // Only the top half is rendered; the MIRROR tile mode set at the end reflects it so the
        // lower half of the view is filled too.
        Bitmap handleOpenBitmap = Bitmap.createBitmap(pWidth, (int)_height_DIV_2, Bitmap.Config.ARGB_8888);
        Canvas handleOpenCanvas = new Canvas(handleOpenBitmap);
        handleOpenCanvas.drawColor(Color.TRANSPARENT);

        // Coordinates live in a 20 by 100 unit box that each PathShape scales to the bitmap size,
        // so x 20 is the full width and y 100 is the bitmap bottom.
        Path outline = new Path();
        outline.moveTo(0, 0);
        outline.rQuadTo(5, 2, 5, 10);
        outline.lineTo(5, 75);
        outline.rQuadTo(2, 3, 10, 5);
        outline.rQuadTo(5, 2, 5, 10);
        outline.lineTo(20, 100);

        Path fill = new Path(outline);
        fill.lineTo(0, 100);
        fill.close();

        Paint tmp = new Paint();
        tmp.setColor(themeBackgroundColor);
        tmp.setStyle(Paint.Style.FILL);
        // The gradient runs from the opaque theme colour at the right edge (x 20) to the alpha
        // colour at x 0.
        Shader shader = new LinearGradient(20, 0, 0, 0, themeBackgroundColor, themeBackgroundAlphaColor, Shader.TileMode.CLAMP);
        tmp.setShader(shader);
        PathShape pathShape = new PathShape(fill, 20, 100);
        pathShape.resize(pWidth, _height_DIV_2);
        pathShape.draw(handleOpenCanvas, tmp);

        tmp.setColor(sliderBorderColor);
        tmp.setStyle(Paint.Style.STROKE);
        tmp.setStrokeWidth(r.getInteger(R.integer.sliderBorderStrokeWidth));
        tmp.setShader(null);
        Matrix matrix = new Matrix();
        // The border is moved one unit left of the filled shape before it is stroked.
        matrix.setTranslate(-1, 0);
        outline.transform(matrix);
        pathShape = new PathShape(outline, 20, 100);
        pathShape.resize(pWidth, _height_DIV_2);
        pathShape.draw(handleOpenCanvas, tmp);

        Bitmap handleClosedBitmap = Bitmap.createBitmap(pWidth, (int)_height_DIV_2, Bitmap.Config.ARGB_8888);
        Canvas handleClosedCanvas = new Canvas(handleClosedBitmap);
        // The closed bitmap begins as a copy of the open one, which at this point holds the fill
        // and border but no arrow.
        handleClosedCanvas.drawBitmap(handleOpenBitmap, 0, 0, null);

        Path arrow = new Path();
        arrow.moveTo(6, 92);
        arrow.lineTo(15, 100);
        pathShape = new PathShape(arrow, 20, 100);
        pathShape.resize(pWidth, _height_DIV_2);
        pathShape.draw(handleClosedCanvas, tmp);
        // The arrow is mirrored in place so that x becomes 20 - x, turning the stroke from
        // (6,92)-(15,100) into (14,92)-(5,100) before the open bitmap gets its arrow.
        matrix.setTranslate(20, 0);
        matrix.preScale(-1, 1);
        arrow.transform(matrix);
        pathShape.draw(handleOpenCanvas, tmp);

        _handleOpenPaint.setShader(new BitmapShader(handleOpenBitmap, Shader.TileMode.CLAMP, Shader.TileMode.MIRROR));
        _handleClosedPaint.setShader(new BitmapShader(handleClosedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.MIRROR));
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        if(_handleClosedPaint != null && _handleOpenPaint != null) {
            pCanvas.drawColor(Color.TRANSPARENT);
            if(!_isOpen) {
                // In the closed state the drawing is shifted by the negative _closeTranslate, so
                // the tab is partly hidden at the left edge.
                pCanvas.translate(_closeTranslate, 0);
            }
            pCanvas.drawRect(0, 0, _width, _height, _isOpen ? _handleOpenPaint : _handleClosedPaint);
        }
    }

    public boolean onTouchEvent(MotionEvent pEvent) {
        // Returning true also consumes ACTION_DOWN, so the detector receives the rest of each
        // gesture.
        _slidingOutView._handleGestureDetector.onTouchEvent(pEvent);
        return true;
    }

    /**
     * Only stores the flag; onDraw reads it the next time the view is drawn.
     */
    void setOpenState(boolean pIsOpen) {
        _isOpen = pIsOpen;
    }
}
