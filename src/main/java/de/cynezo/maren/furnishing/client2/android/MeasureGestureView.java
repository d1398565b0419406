/*
 * A touch layer for placing and editing box points, with a trash-can drop target that appears
 * while a point is dragged, plus edit, compute, save and previous buttons. onTouchEvent passes
 * each event to a GestureDetector, where a double tap asks to reset the model, then sends down,
 * move and up positions to Views._boxPointsView. The movingPoint flag carries whether the down
 * press grabbed a point through the following moves and up. Shared state lives in static fields of
 * Views: init registers this instance there, and the show/hide helpers need the views that
 * onFinishInflate looks up.
 */
package de.cynezo.maren.furnishing.client2.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox;

public class MeasureGestureView extends LinearLayout {


	
	/**
	 * Both constructors call init, so registration and the gesture detector exist whichever one
	 * inflation uses.
	 */
	public MeasureGestureView(Context pContext) {
		super(pContext);
		init(pContext);
	}
	
	public MeasureGestureView(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
		init(pContext);
	}
	

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The detector sees every event first, so a double tap raises the reset dialog in addition
        // to the down/up handling below; its return value is ignored.
        this._gestureDetector.onTouchEvent(event);
        
        // Raw getAction() values are compared, so pointer-down and pointer-up events of extra
        // fingers match no branch and reach only the gesture detector.
        if (action == MotionEvent.ACTION_DOWN) {

            Views._boxPointsView.show();
            
        	float x= event.getX();
        	float y= event.getY();
        	
        	// The result says whether the press landed on a point; only then does the trash can
        	// replace the buttons.
        	this.movingPoint = Views._boxPointsView.onDownAction(x, y);
        	if (this.movingPoint) {
        		this.showTrashCanNormal();
        	
        	}
            
        } else if (action == MotionEvent.ACTION_MOVE) {

        	float x= event.getX();
        	float y= event.getY();
        	
        	// The box points view gets every move, coordinates truncated to int; its result says
        	// the touch is over the trash can and matters only while a point is held.
        	boolean trashHit = Views._boxPointsView.onScrollAction((int)x, (int)y);
        	
        	if (this.movingPoint) {
        		if (trashHit) {
        			this.showTrashCanSelected();
        		} else {
        			this.showTrashCanNormal();
        		}
        	}
            
            
        } else if (action == MotionEvent.ACTION_UP) {
        	
        	float x= event.getX();
        	float y= event.getY();
        	
            // After the release position is handed over, movingPoint is cleared and hideTrashCan
            // restores the buttons, even when no point was grabbed.
            Views._boxPointsView.onUpAction((int)x, (int)y);
            
            this.movingPoint = false;
            this.hideTrashCan();
        }
        // Consuming every event keeps move and up events arriving after the down.
        return true;  
    }
    
    
    /**
     * Asks for confirmation first; on OK it resets the gesture view's model, hides the model
     * display and clears the box points, while cancel leaves everything as it is.
     */
    public void resetModel() {
		new AlertDialog.Builder(Views._mainActivity)
        	    .setMessage(Views._resources.getString(R.string.resetModelMessage))       	 
        	    .setNegativeButton(android.R.string.cancel, null)
        	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialogInterface, int pWhichButton) {
						Views._gestureView.resetModel();
						Views._modelView.displayModel(false);
						Views._boxPointsView.reset();

					}
				})
        	    .show();
	}
    
    /**
     * Reads sixteen dimension resources into final fields at construction; getDimension returns
     * them already scaled by display metrics.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        
        private final float _MIN_HORIZONTAL_MOVEMENT_THRESHHOLD;
        private final float _MIN_VERTICAL_MOVEMENT_THRESHHOLD;
        private final float _X_ACCELERATION_FACTOR;
        private final float _Y_ACCELERATION_FACTOR;
        private final float _MOVE_X_INCREMENT;
        private final float _MOVE_Y_INCREMENT;
        private final float _MOVE_Z_INCREMENT;
        private final float _SCALE_X_INCREMENT;
        private final float _SCALE_Y_INCREMENT;
        private final float _SCALE_Z_INCREMENT;
        private final float _MIN_SCALE_X;
        private final float _MIN_SCALE_Y;
        private final float _MIN_SCALE_Z;
        private final float _ROTATE_X_INCREMENT;
        private final float _ROTATE_Y_INCREMENT;
        private final float _ROTATE_Z_INCREMENT;
        
        GestureListener(MainActivity pMainActivity) {
        	
        	// Views._resources must be set before this view is constructed, because every value is
        	// read from it here.
        	Resources resources = Views._resources;
        	
        	this._MIN_HORIZONTAL_MOVEMENT_THRESHHOLD = resources.getDimension(R.dimen.minHorizontalMovementThreshhold);
        	this._MIN_VERTICAL_MOVEMENT_THRESHHOLD = resources.getDimension(R.dimen.minVerticalMovementThreshhold);
        	
        	this._X_ACCELERATION_FACTOR = resources.getDimension(R.dimen.xAccelarationFactor);
        	this._Y_ACCELERATION_FACTOR = resources.getDimension(R.dimen.yAccelarationFactor);
        	
        	this._MOVE_X_INCREMENT = resources.getDimension(R.dimen.moveXIncrement);
        	this._MOVE_Y_INCREMENT = resources.getDimension(R.dimen.moveYIncrement);
        	this._MOVE_Z_INCREMENT = resources.getDimension(R.dimen.moveZIncrement);
        	
        	this._SCALE_X_INCREMENT = resources.getDimension(R.dimen.scaleXIncrement);
        	this._SCALE_Y_INCREMENT = resources.getDimension(R.dimen.scaleYIncrement);
        	this._SCALE_Z_INCREMENT = resources.getDimension(R.dimen.scaleZIncrement);
        	this._MIN_SCALE_X = resources.getDimension(R.dimen.minScaleX);
        	this._MIN_SCALE_Y = resources.getDimension(R.dimen.minScaleY);
        	this._MIN_SCALE_Z = resources.getDimension(R.dimen.minScaleZ);
        	
        	this._ROTATE_X_INCREMENT = resources.getDimension(R.dimen.rotateXIncrement);
        	this._ROTATE_Y_INCREMENT = resources.getDimension(R.dimen.rotateYIncrement);
        	this._ROTATE_Z_INCREMENT = resources.getDimension(R.dimen.rotateZIncrement);
        	
        }
        
        @Override
        public boolean onDoubleTap(MotionEvent pEvent) {
        	// Only opens the confirmation dialog; nothing is reset until OK is pressed.
        	MeasureGestureView.this.resetModel();
            return true;
        }
        
       
    }
    
    boolean _previewMode = true;
    
    boolean _interactionLocked = false;
    
    boolean _allowMoving = false;
    
    boolean _modelPlaceChanged = false;
    
    boolean _modelSizeChanged = false;
    
    private GestureDetector _gestureDetector;
    
    /**
     * True from a down that grabbed a point until the next up; decides whether moves switch
     * between the normal and selected trash can.
     */
    boolean movingPoint = false;
    
    final Object _checkPickSynchronizer = new Object();
    
    WireFrameBox.Direction _direction = WireFrameBox.Direction.NONE;
    
    private String trashCanTextDrag;
    
    private String trashCanTextDrop;
    

  
    /**
     * Reverses this screen: hides this view and the box points, and shows the gesture view with
     * the model displayed.
     */
    protected void switchToGestureView() {
    	Views._measureGestureView.setVisibility(View.GONE);
    	Views._boxPointsView.hide();
    	Views._gestureView.setVisibility(View.VISIBLE);
    	Views._modelView.displayModel(true);
    }
    
 
    
    private View trashCanNormal;
    
    private View trashCanSelected;
    
    private TextView trashCanText;

	private View _editButton;

	private View computeButton;

	private View saveModelButton;

	private View _previousButton;

	private View computeButtonText;

	public void enableComputeButton() {
		this.computeButton.setEnabled(true);
	}
    
    public void disableComputeButton() {
    	this.computeButton.setEnabled(false);
    }
    
    public void showSaveModelButton() {
    	this.saveModelButton.setVisibility(View.VISIBLE);
    }
    
    public void hideSaveModelButton() {
    	this.saveModelButton.setVisibility(View.GONE);
    }
    
    /**
     * All three trash helpers set the same group of views, so exactly one of the button state, the
     * normal can or the selected can is visible; this one shows the normal can with the drag text.
     */
    private void showTrashCanNormal() {
    	_previousButton.setVisibility(View.GONE);
    	this._editButton.setVisibility(View.GONE);
    	this.computeButton.setVisibility(View.GONE);
    	this.computeButtonText.setVisibility(View.GONE);
    	this.saveModelButton.setVisibility(View.GONE);
    	trashCanNormal.setVisibility(View.VISIBLE);
    	trashCanSelected.setVisibility(View.GONE);
    	trashCanText.setVisibility(View.VISIBLE);
    	trashCanText.setText(trashCanTextDrag);
    }
    
    /**
     * Same as showTrashCanNormal except that the selected can and the drop text show that
     * releasing now would discard the point.
     */
    private void showTrashCanSelected() {
    	_previousButton.setVisibility(View.GONE);
    	this._editButton.setVisibility(View.GONE);
    	this.computeButton.setVisibility(View.GONE);
    	this.computeButtonText.setVisibility(View.GONE);
    	this.saveModelButton.setVisibility(View.GONE);
    	trashCanNormal.setVisibility(View.GONE);
    	trashCanSelected.setVisibility(View.VISIBLE);
    	trashCanText.setVisibility(View.VISIBLE);
    	trashCanText.setText(trashCanTextDrop);
    }
    
    /**
     * The save button's visibility is not set here; checkComputeAndSaveModelButton decides it, and
     * the previous button stays hidden in every state.
     */
    private void hideTrashCan() {
    	_previousButton.setVisibility(View.GONE);
    	this._editButton.setVisibility(View.VISIBLE);
    	this.computeButton.setVisibility(View.VISIBLE);
    	this.computeButtonText.setVisibility(View.VISIBLE);
    	Views._boxPointsView.checkComputeAndSaveModelButton();
    	trashCanNormal.setVisibility(View.GONE);
    	trashCanSelected.setVisibility(View.GONE);
    	trashCanText.setVisibility(View.GONE);
    }
    
    private void init(Context pContext) {
    	Views._measureGestureView = this;
    	// The cast requires the view to be created with a MainActivity context, otherwise it
    	// throws ClassCastException.
    	GestureListener gestureListener = new GestureListener((MainActivity)pContext);
        this._gestureDetector = new GestureDetector(pContext, gestureListener);
        // The two trash texts are loaded once here so the move handler only swaps cached strings.
        this.trashCanTextDrag = pContext.getResources().getString(R.string.trashCanTextDrag);
        this.trashCanTextDrop = pContext.getResources().getString(R.string.trashCanTextDrop);
    }
    
    
   

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The activity is copied into a final local so the edit listener below can capture it.
		final MainActivity mainActivity = Views._mainActivity;
		
		_editButton = findViewById(R.id.editButton);
		this._editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				mainActivity.showEditVolume();
			}
		});
		
		
		computeButtonText = findViewById(R.id.computeButtonText);
		computeButton = findViewById(R.id.computeButton);
		
		computeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				// The progress dialog is shown on the UI thread before the worker starts, so it is
				// visible while the box is computed.
				final ProgressDialog progressDialog = ProgressDialog.show(Views._mainActivity, getResources().getString(R.string.computeProgressDialogTitle), getResources().getString(R.string.computeProgressDialogDesc));
				// compute the box off the UI thread, then update the controls on it
				final Thread computeThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Views._boxPointsView.compute3dBox();
						// compute3dBox runs on the worker thread, but the view changes below are
						// posted to the UI thread, the only thread allowed to touch views.
						Views._mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MeasureGestureView.this.disableComputeButton();
								MeasureGestureView.this.showSaveModelButton();
								// The new box makes the model unsaved and flags its size as
								// changed on the gesture view.
								Views._modelView._model._saved = false;
								Views._boxPointsView.invalidate();
								Views._gestureView._modelSizeChanged = true;
								Views._helpTextView.setText(Views._resources.getString(R.string.helpTextFpmComputed));
							}
						});
						progressDialog.dismiss();
					}
				});
				computeThread.start();
			}
		});
		
		saveModelButton=  findViewById(R.id.saveButton);
		saveModelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pButton) {
				// Saving is delegated to the gesture view, which owns the model.
				Views._gestureView.saveModel();
			}
		});
		
		_previousButton=  findViewById(R.id.previousButton);
		_previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pButton) {
				// The previous button reuses the gesture view's back-key handling.
				Views._gestureView.backKeyPressed();
			}
		});
		
		// All trash views start hidden, the same state hideTrashCan returns to.
		trashCanNormal = findViewById(R.id.trash_normal);
		trashCanNormal.setVisibility(View.GONE);
		trashCanSelected = findViewById(R.id.trash_selected);
		trashCanSelected.setVisibility(View.GONE);
		trashCanText = (TextView)findViewById(R.id.trash_text);
		trashCanText.setVisibility(View.GONE);
    }
}
