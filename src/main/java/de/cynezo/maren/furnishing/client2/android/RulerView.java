package de.cynezo.maren.furnishing.client2.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.shapes.PathShape;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Locale;

public class RulerView extends SurfaceView implements SurfaceHolder.Callback {

    private final Paint
        _backgroundPaint = new Paint(),
        _rulerPaint = new Paint(),
        _numberPaint = new Paint(),
        _markerPaint;

    private Context _context;
    private SurfaceHolder _surfaceHolder;
    private float
        _pointerHeight;
    
    private float
        _rulerHeight,   // ruler height plus pointer height, i.e. real location of ruler in view
        _textHeight;
    private float
        _pointerWidthDIV2;
    
    
    private float  _textOffsetX;
    
    private float _tenUnitsWidthInPixels,   // 10 ruler units in pixels
                  _tenUnitsWidthInPixelsDIV10;  // 1 ruler unit in pixels
    
    int _viewWidth, _viewHeight, _rulerViewHeight;
    
    private float _midScalePos;  // 0-based middle scale position in pixels
    private float _midScaleValue;   // ruler units from the left edge to the middle
    private float _value; // current ruler value

    int _lowestNumber;  // first number drawn on the numbers bitmap
    boolean _visible;
    
    private float _numberDimensionLength;   // length of the dimension text plus text x offset
    private String _dimensionText;  // dimension text, depending on metrics
    
    boolean _metricUnits;   // true for metric units, false for inch units
    
    private static final float
        _INCH_PER_CM = 1f / 2.54f
        ;
    
    Bitmap _numbersBitmap, _pointerBitmap;
    int _parentHeight;  // height of the parent view seen by me
    
    public RulerView(Context pContext) {
        super(pContext);
        _numberPaint.setStyle(Paint.Style.FILL);
        _numberPaint.setStrokeWidth(0f);
        _numberPaint.setFakeBoldText(true);
        _numberPaint.setAntiAlias(true);
        _numberPaint.setTypeface(Typeface.MONOSPACE);
        _numberPaint.setTextAlign(Paint.Align.LEFT);
        
        // marker (scale selection) paint based on the number paint
        _markerPaint = new Paint(_numberPaint);
        _markerPaint.setStrokeWidth(2f);
        
        _lowestNumber = 0;
        _visible = false;
        init(pContext);
    }

    public RulerView(Context pContext,
                     AttributeSet pAttrs) {
        super(pContext, pAttrs);
        _numberPaint.setStyle(Paint.Style.FILL);
        _numberPaint.setStrokeWidth(0f);
        _numberPaint.setFakeBoldText(true);
        _numberPaint.setAntiAlias(true);
        _numberPaint.setTypeface(Typeface.MONOSPACE);
        _numberPaint.setTextAlign(Paint.Align.LEFT);
        
        // marker (scale selection) paint based on the number paint
        _markerPaint = new Paint(_numberPaint);
        _markerPaint.setStrokeWidth(2f);
        
        _lowestNumber = 0;
        _visible = false;
        
        init(pContext);
   }

  private void init(Context pContext) {
      _context = pContext;
      // Registers this instance in Views; a view constructed later replaces it.
      Views._rulerView = this;
      _surfaceHolder = getHolder();
      _surfaceHolder.addCallback(this);
      // A transparent surface lets views behind it show through the pointer strip and after hide.
      _surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

      Resources resources = pContext.getResources();

      _backgroundPaint.setColor(resources.getColor(R.color.themeBackgroundColor));

      _tenUnitsWidthInPixels = resources.getDimension(R.dimen.tenRulerUnitsWidth);      
      _tenUnitsWidthInPixelsDIV10 = _tenUnitsWidthInPixels / 10f;
      
      _textOffsetX = resources.getDimension(R.dimen.rulerUnitNumberTextXOffest);
      
      _markerPaint.setColor(Color.argb(255,
                                resources.getInteger(R.integer.wireFrameBoxScaleEdgeColorRed),
                                resources.getInteger(R.integer.wireFrameBoxScaleEdgeColorGreen),
                                resources.getInteger(R.integer.wireFrameBoxScaleEdgeColorBlue)));
      _numberPaint.setColor(resources.getColor(R.color.rulerNumberColor));
      
      _rulerViewHeight = (int) Views._resources.getDimension(R.dimen.rulerViewHeight);
      
      setUnitMetrics();
  }
  
  void setUnitMetrics() {
      Resources resources = Views._resources;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
      String metricUnitsPreferenceName
              = resources.getString(R.string.useMetricUnitsPreferencesKey);
                              
      // The first run stores a default: inch units only when the default locale's country equals
      // the US country. Writing it once means later reads never fall back to the getBoolean
      // default.
      if (false == prefs.contains(metricUnitsPreferenceName)) {
          
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean(
                  metricUnitsPreferenceName,
                  !Locale.getDefault().getCountry().equals(Locale.US.getCountry()));
          editor.commit();
      }
      _metricUnits = prefs.getBoolean(
              metricUnitsPreferenceName, true);
      
      _dimensionText = resources.getString(
              _metricUnits ? R.string.rulerDimensionTextMetric : R.string.rulerDimensionTextEnglish);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder pHolder, // holder
                         int pFormat, // format
                         int pWidth, // width
                         int pHeight // height
                         ) {
      Paint numberPaint = _numberPaint;
      int viewHeight;
      
      // prepare rulers
      _pointerHeight = pHeight / 100f * 30f;
      _rulerHeight = pHeight;
      _viewWidth = pWidth;
      _viewHeight = viewHeight = (int) (pHeight - _pointerHeight); 

      float tenUnitsWidthInPixels = _tenUnitsWidthInPixels;
      float scaleUnitWidth = tenUnitsWidthInPixels / 10f;

      final float scaleHeight,
                  scaleTop,
                  scaleLengthY0,
                  scaleLengthY5,
                  scaleLengthY1,
                  oneUnitHeight;
        
        // The scale is 85% of the ruler height, centered vertically. Example: ruler 70 gives scale
        // 59.5 and top 5.25. Ticks are 100%, 70% and 50% of the scale.
        scaleHeight = viewHeight / 100f * 85f;
        scaleTop = (viewHeight - scaleHeight) / 2f;
        oneUnitHeight = scaleHeight / 100f;
        scaleLengthY0 = oneUnitHeight * 100f;
        scaleLengthY5 = oneUnitHeight * 70f;
        scaleLengthY1 = oneUnitHeight * 50f;
      
      _midScalePos = pWidth / 2f;
      // Converts half the width into ruler units. Example: width 1000 and 20 px per unit give 25
      // units.
      _midScaleValue = _midScalePos / _tenUnitsWidthInPixelsDIV10;
      
      _textHeight = 50f * oneUnitHeight;
      numberPaint.setTextSize(_textHeight);

      // Must follow setTextSize, because the measured text width depends on the text size.
      setNumberDimensionLength();
      
      // A single ten-unit tile; the shader repeats it horizontally and clamps it vertically.
      Bitmap scaleBitmap = Bitmap.createBitmap(
              (int) tenUnitsWidthInPixels,
              viewHeight,
              Bitmap.Config.ARGB_8888);
      Canvas scaleCanvas = new Canvas(scaleBitmap);
      
      Paint linePaint = new Paint(numberPaint);
      linePaint.setStyle(Paint.Style.STROKE);
      scaleCanvas.drawLine(0f,
                           scaleTop,
                           tenUnitsWidthInPixels,
                           scaleTop,
                           linePaint);
      
      // 10 ruler units
      for (int unit = 0;
              unit < 10;
              unit++) {
          float lineLength;
          // unit 0 => full scale height
          if (unit == 0) {
              lineLength = scaleLengthY0;
          }
          
          // unit 5 => 70%
          else if (unit == 5) {
              lineLength = scaleLengthY5;
          }
          // else => 50%
          else {
              lineLength = scaleLengthY1;
          }
          
          scaleCanvas.drawLine(
                  scaleUnitWidth * unit,
                  scaleTop,
                  scaleUnitWidth * unit,
                  scaleTop + lineLength,
                  linePaint);
      }
      
      // set tile bitmap as the shader of our ruler paint   
        BitmapShader rulerShader = new BitmapShader(scaleBitmap,
                                                    Shader.TileMode.REPEAT,
                                                    Shader.TileMode.CLAMP);
        _rulerPaint.setShader(rulerShader);
        
        
        // The triangle is defined in a 20 x 20 space and scaled to a square of 140% of the pointer
        // height. Example: pointer height 30 gives a 42 px square.
        Path path = new Path();
        path.moveTo(0f, 0f);
        path.lineTo(20f, 0f);
        path.lineTo(10f, 20f);
        path.close();
        
        float pointerWidth;
        pointerWidth = _pointerHeight / 100f * 140f;
        _pointerWidthDIV2 = pointerWidth / 2f;
        
        PathShape pointerShape = new PathShape(path, 20f, 20f);
        pointerShape.resize(pointerWidth, pointerWidth);
        
        _pointerBitmap = Bitmap.createBitmap((int) pointerWidth,
                                             (int)pointerWidth,
                                             Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(_pointerBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(_markerPaint.getColor());
        // Fills the triangle with the marker color, then outlines the same shape in white.
        pointerShape.draw(canvas, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0f);
        paint.setColor(Color.WHITE);
        pointerShape.draw(canvas, paint);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
      
  }
  
  /**
   * 
   * @param pStartNumber number drawn at the first position; 0 also draws the dimension text
   */
  private void drawNumbers(int pStartNumber) {
      // Only a bitmap starting at 0 has the dimension text in front of the numbers. drawRuler
      // draws that bitmap shifted left by _numberDimensionLength, which puts the first number back
      // at unit 0.
      boolean drawDimensionText = 0 == pStartNumber;
      
      /*
       * Create a bitmap containing the numbers for the view width
       * plus ten units to the right to be able to scroll ten units to the left.
       */
      Paint numberPaint = _numberPaint;
      float tenUnitsWidthInPixels = _tenUnitsWidthInPixels;
      
      float textSize = numberPaint.getTextSize();
      // Places the baseline so the descent still fits in a bitmap that is exactly textSize high.
      float textY = textSize - numberPaint.getFontMetrics().descent;
      
      // Extends ten units past the view width, so scrolling up to ten units left does not need a
      // new bitmap.
      float width = _viewWidth + tenUnitsWidthInPixels;
      float desiredNumbersBitmapWidth = width
              + (drawDimensionText ? _numberDimensionLength : 0f);
      
      _numbersBitmap = Bitmap.createBitmap(
              (int)desiredNumbersBitmapWidth,
              (int)textSize,
              Bitmap.Config.ARGB_8888);
      Canvas numbersCanvas = new Canvas(_numbersBitmap);
      
      if (drawDimensionText) {
          numbersCanvas.drawText(_dimensionText, 0f, textY, numberPaint);
      }
      
      float x = _textOffsetX + (drawDimensionText ? _numberDimensionLength : 0f);
      int currentNumber = pStartNumber;
      while (x < width) {
          // draw numbers according to current metric system (i.e. in cm or inches)
          numbersCanvas.drawText("" + currentNumber, x, textY, numberPaint);
          
          x += tenUnitsWidthInPixels;
          currentNumber+=10;
      }
  }
  
  void drawRuler(float pValue, boolean pRedrawNumbers, boolean pDrawNumbers) {
      _value = pValue;
      _visible = true;

      if (pDrawNumbers) {
          // adopt the metrics
          pValue = adoptMetrics(pValue / 10f);
      }
      
      float midScaleValue = _midScaleValue;
      
      if (pDrawNumbers) {
          if (pRedrawNumbers) {
              float firstVisibleNumberValue =
                      (pValue > midScaleValue)
                        ? pValue - midScaleValue
                        : 0f;
              // Rounds down to a multiple of ten so the first label lines up with a tile start.
              // Example: value 47, middle 25 gives 22, then 20.
              firstVisibleNumberValue-= firstVisibleNumberValue % 10f;
              _lowestNumber = (int) firstVisibleNumberValue;  // avoid float fraction problems
              drawNumbers(_lowestNumber);
          }
      }
      // else => no numbers to be displayed
      else {
          _numbersBitmap = null;
      }
      
      float translation;
      
      // numbers not displayed
      if (false == pDrawNumbers) {
          // Without numbers, pValue is taken directly as a pixel offset within one tile. For
          // negative values the shift is mirrored: tile 200, value -50 gives -50, then -200 + 50 =
          // -150.
          translation = -(Math.abs(pValue) % _tenUnitsWidthInPixels);
          
          // negative values: translate from right to left instead
          if (-1f == Math.signum(pValue)) {
              translation = -_tenUnitsWidthInPixels - translation;
          }
      }

      // numbers displayed
      else {
          // Below the middle value the ruler moves right, so unit 0 sits (middle - value) units
          // from the left edge. Example: middle 25, value 10, 20 px per unit gives 300 px.
          if (pValue < midScaleValue) {
              // the current position move to right
              translation = (midScaleValue - pValue)
                              * _tenUnitsWidthInPixelsDIV10;
          }
          
          // current position fits middle position
          else {
              float offset = pValue - _lowestNumber;
              // The numbers bitmap is rebuilt only when the value's offset from _lowestNumber
              // leaves the range middle to middle plus ten units, which is the extra ten units
              // drawn past the view width. Otherwise the existing bitmap is reused.
              if (offset < midScaleValue || offset > midScaleValue + 10f) {
                  float firstVisibleNumberValue = pValue - midScaleValue;
                  float remainder = firstVisibleNumberValue % 10f;
                  firstVisibleNumberValue-= remainder;
                  _lowestNumber = (int) firstVisibleNumberValue;  // avoid float fraction problems
                  drawNumbers(_lowestNumber);
              }
              
              float offsetInCentimeters = pValue - midScaleValue;
              float valueInPixels = offsetInCentimeters * _tenUnitsWidthInPixelsDIV10;
              // Keeps the translation between minus one tile and zero, since the scale pattern
              // repeats every ten units and the numbers bitmap starts on a ten-unit boundary.
              // Example: value 47, middle 25, 20 px per unit gives 22 units = 440 px, so the
              // translation is -40.
              translation = -(valueInPixels) % _tenUnitsWidthInPixels;
          }
      }
      
        SurfaceHolder surfaceHolder = _surfaceHolder;

      // A null canvas means the surface is unavailable. Nothing is drawn, but _value and _visible
      // are still updated.
      Canvas canvas = surfaceHolder.lockCanvas();
      if (null != canvas) {
          try {
              int viewHeight = _viewHeight;
              float rulerTop = _pointerHeight;
              
              // clear background to default ruler background
              canvas.drawColor(Color.TRANSPARENT);
              // Only the area below the pointer strip gets the background; the strip above stays
              // transparent.
              canvas.drawRect(0f, rulerTop, _viewWidth, _rulerHeight, _backgroundPaint);
              
              canvas.translate(translation, rulerTop);
              
              // The width grows by the negative translation, so the shifted rectangle still
              // reaches the right edge.
              canvas.drawRect(0f,
                              0f,
                              _viewWidth - translation,
                              viewHeight,
                              _rulerPaint);
              
              // draw numbers if available
              if (null != _numbersBitmap) {
                  canvas.drawBitmap(
                          _numbersBitmap,
		          (_lowestNumber == 0 ? -_numberDimensionLength : 0),
                          viewHeight - _textHeight,
                          null);
              }
              // Resets the shift so the marker and pointer stay at the view's middle whatever the
              // scroll position.
              canvas.setMatrix(null);
              canvas.translate(0f, rulerTop);
              
              // draw the current value marker
              float midScalePos = _midScalePos;
              canvas.drawLine(midScalePos, 0f, midScalePos, viewHeight, _markerPaint);
              
              // draw the pointer
              canvas.setMatrix(null);
              canvas.drawBitmap(_pointerBitmap, _midScalePos - _pointerWidthDIV2, 0, null);
          } finally {
              // Posting in finally always releases the locked canvas, even if drawing throws.
              surfaceHolder.unlockCanvasAndPost(canvas);
          }
      }
  }
  
  void hide() {
      _visible = false;
      SurfaceHolder surfaceHolder = _surfaceHolder;

      Canvas canvas = surfaceHolder.lockCanvas();
      if (null != canvas) {
          try {
              // CLEAR mode wipes the pixels to transparent instead of blending over them.
              canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
          } finally {
              surfaceHolder.unlockCanvasAndPost(canvas);
          }
      }
  }
  
  /**
   * Does nothing after hide or before the first drawRuler.
   */
  void redrawRuler(boolean pDrawNumbers) {
      if (_visible) {
          drawRuler(_value, true, pDrawNumbers);
      }
  }

  /*
   * @see android.view.View#onMeasure(int, int)
   * 
   * The measured height is always the ruler view height; the parent height is
   * remembered for the layout.
   */
  @Override
  protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
      int width, height;
      height = resolveSize(getSuggestedMinimumHeight(), pHeightMeasureSpec);
      width = resolveSize(getSuggestedMinimumWidth(), pWidthMeasureSpec);
      
      // in landscape the parent height is the given height, otherwise it is derived from the width (4:3)
      final boolean landscape = width > height;
      
      // 1.3333334 is about 4/3. In portrait, width 900 gives parent height 1200. In landscape,
      // height 600 gives width 800. The measured height is always _rulerViewHeight.
      _parentHeight = landscape ? height : (int)(width * 1.3333334f);
      if (landscape) 
          width = (int)(height * 1.3333334f);
      setMeasuredDimension(width,
              _rulerViewHeight);
  }

  /*
   * @see android.view.View#onLayout(boolean, int, int, int, int)
   * 
   * Change this view's layout so that the distance to the parent view's bottom stays
   * always the same, even if the location of the parent's bottom changes
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      if (changed) {
          // Ignores the given top and bottom and pins the view to the bottom of _parentHeight.
          layout(left, _parentHeight - _rulerViewHeight, right, _parentHeight);
      }
  }

  void setNumberDimensionLength() {
      Rect textBounds = new Rect();
      String text = _dimensionText;
      _numberPaint.getTextBounds(text, 0, text.length(), textBounds);
      
      // set ruler dimension text length
      _numberDimensionLength = textBounds.right - textBounds.left + _textOffsetX;
  }

  
  /**
   * 
   * @param pValueInCentimeter value to adopt to constant metrics
   * @return value calculated by analysis of pValueInCentimeter (in centimeters) according to the current metrics
   */
  float adoptMetrics(
          float pValueInCentimeter) {
      return _metricUnits
              ? pValueInCentimeter
              : cm2inch(pValueInCentimeter);
  }

  static float cm2inch(float pValueCm) {
      // Example: 2.54 cm gives 1 inch.
      return pValueCm * _INCH_PER_CM;
  }

  static float inch2cm(float pValueInch) {
      return pValueInch / _INCH_PER_CM;
  }
}
