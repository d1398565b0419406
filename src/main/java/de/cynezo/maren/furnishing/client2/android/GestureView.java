/*
 * Routes the touches, buttons and mode changes of the camera overlay to the shared furniture
 * model, reaching the other screens through the static fields of Views. Touches go to a
 * GestureDetector whose listener scales, moves or rotates the model, depending on which direction
 * button or the rotate button was pressed last. The direction buttons are kept in static maps and
 * sets that onFinishInflate fills and that the listener and the show methods read. Switching
 * between the preview and still-image states of each Mode runs through showPreviewMode and
 * showStillImageMode. Both read the shared _mode, _previewMode and _activeAction fields.
 */
package de.cynezo.maren.furnishing.client2.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.cynezo.maren.furnishing.client2.android.util.Generics;
import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox;
import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox.Direction;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import se.brilenia.android.demo.scene.Node;

public class GestureView extends LinearLayout {

	// ////////////////////////////////////////// Attributes and associated
	// stuff

	private final static Set<Mode> _modes = EnumSet.complementOf(EnumSet.of(Mode.NONE));

	/**
	 * Horizontal sides in clockwise order, so adding two indices modulo 4 turns one side by
	 * another; getDirectionForCameraPos relies on this order.
	 */
	private final static WireFrameBox.Direction[] _directionsSequence = { Direction.SOUTH, Direction.EAST,
			Direction.NORTH, Direction.WEST, };

	/**
	 * Reverse lookup of _directionsSequence, filled by the static block below: SOUTH 0, EAST 1,
	 * NORTH 2, WEST 3. Only these four directions have an index.
	 */
	private final static Map<WireFrameBox.Direction, Integer> _directionsSequenceIndices = Generics.newHashMap(4);
	static {
		int counter = 0;
		for (final WireFrameBox.Direction dir : _directionsSequence) {
			_directionsSequenceIndices.put(dir, counter++);
		}
	}

	/**
	 * Every scale button that ScaleDirection.init registered, used to show, hide and deselect them
	 * together.
	 */
	private final static Set<View> _scaleDirectionButtonsSet;
	static {
		final int numActions = ScaleDirection.values().length;
		_scaleDirectionButtonsMap = Generics.newHashMap(numActions);
		_scaleDirectionButtonsSet = Generics.newHashSet(numActions);
	}

	/**
	 * Maps each scale button back to its ScaleDirection, so a click handler can tell which side
	 * was pressed.
	 */
	private final static Map<View, ScaleDirection> _scaleDirectionButtonsMap;

	/**
	 * Move buttons exist only for TOP, LEFT and FRONT, so at most three views end up here,
	 * whatever capacity is given below.
	 */
	private final static Set<View> _moveDirectionButtonsSet;
	static {
		final int numActions = ScaleDirection.values().length;
		_moveDirectionButtonsMap = Generics.newHashMap(numActions);
		_moveDirectionButtonsSet = Generics.newHashSet(numActions);
	}

	/**
	 * Maps each move button to the ScaleDirection whose move resource id it was found by.
	 */
	private final static Map<View, ScaleDirection> _moveDirectionButtonsMap;

	/**
	 * True while the live camera preview is shown, false in still-image mode. Marker feedback and
	 * back-key handling depend on it.
	 */
	boolean _previewMode = true;

	/**
	 * When set, double tap, long press, scrolling and the direction buttons do nothing.
	 */
	boolean _interactionLocked = false;

	boolean _allowMoving = false;

	private GestureDetector _gestureDetector;

	/** used to rotate box instead of placing it **/
	/* package */View _rotateButton;

	View _editButton;

	View _happySmiley;

	View _sadSmiley;

	View _saveModelButton;

	View _previousButton;

	View _shareButton;

	View _screenshotButton;

	/* package */View _toggleStillView;
	/* package */View _toggleStillButton;

	/**
	 * One instance is reused for every marker update, so only the latest detected flag is shown
	 * when the UI thread runs it.
	 */
	final ShowMarkerDetectedRunnable _showMarkerDetectedRunnable = new ShowMarkerDetectedRunnable();

	/** has the model place changed in place mode? **/
	/* package */boolean _modelPlaceChanged = false;
	/* package */boolean _modelSizeChanged = false;
	/* package */ boolean _placeStillImage = false;

	/**
	 * Current screen mode. It is changed by switchMode, saveModel and switch2CalibrationMode, and
	 * is read by almost every handler below.
	 */
	Mode _mode = Mode.CAPTURE;

	/**
	 * Mode to return to when finishCalibrationMode runs, so that method expects
	 * switch2CalibrationMode to have run first.
	 */
	private Mode _lastModeBeforeCalibration;

	/**
	 * What a horizontal drag does. The direction buttons set SCALE or MOVE, the rotate button sets
	 * ROTATE, and showPreviewMode resets it to NONE.
	 */
	GestureAction _activeAction = GestureAction.NONE;

	/* package */WireFrameBox.Direction _direction = WireFrameBox.Direction.NONE;
	/* package */float _rulerDist = 0.0f;

	// ///////////////////////// IBR stuff
	final Object _checkPickSynchronizer = new Object();

	// //////////////////////////////// end of IBR stuff

	// ////////////////////////////////////////////// Construction and
	// Initialization
	public GestureView(Context pContext) {
		super(pContext);
		init(pContext);
	}

	public GestureView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		init(pContext);
	}

	/**
	 * Set from the preferences in init. Only in vertex-based capture is the model hidden while box
	 * points are placed.
	 */
	InteractionMode _interactionMode = InteractionMode.VERTEX_BASED;

	// //////////////////////////////////// UI Handling
	private void showMeasureButtons(boolean pShow) {
		// The previous button is hidden whether pShow is true or false.
		int visibility = pShow ? View.VISIBLE : View.GONE;
		_previousButton.setVisibility(View.GONE);
		_editButton.setVisibility(visibility);
		_saveModelButton.setVisibility(visibility);
		for (final View scaleButton : _scaleDirectionButtonsSet) {
			scaleButton.setVisibility(visibility);
		}
	}

	private void showFurnishButtons(boolean pShow) {
		int visibility = pShow ? View.VISIBLE : View.GONE;
		_previousButton.setVisibility(View.GONE);
		_editButton.setVisibility(visibility);
		_rotateButton.setVisibility(visibility);
		_screenshotButton.setVisibility(visibility);
		_shareButton.setVisibility(visibility);
		for (final View moveButton : _moveDirectionButtonsSet) {
			moveButton.setVisibility(visibility);
		}

	}

	/**
	 * Does nothing while interaction is locked. Otherwise the model is reset only when the user
	 * confirms with OK.
	 */
	private void showResetModelDialog() {
		if (_interactionLocked) {
			return;
		}
		new AlertDialog.Builder(Views._mainActivity).setMessage(Views._resources.getString(R.string.resetModelMessage))
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialogInterface, int pWhichButton) {
						resetModel();
					}
				}).show();
	}

	/**
	 * The kind of reset depends on the mode. Capture and texture rebuild the model through
	 * setupModel. Place keeps the model but puts it back at the origin, standing on the surface,
	 * with no rotation.
	 */
	void resetModel() {
		final ModelView modelView = Views._modelView;
		switch (_mode) {
		case CAPTURE:
		case TEXTURE:
			modelView.setupModel();
			_modelSizeChanged = false;
			break;
		case PLACE:
			// The model is read again here rather than earlier, because in CAPTURE and TEXTURE
			// setupModel may replace it.
			final FurnitureModel box = modelView._model;
			box._modelNode.setLocalTranslation(0, 0, 0);
			final float boxHeight = box.getSize()[1];
			// Lifts the box by half its shown height so its bottom rests at y 0. A box height of
			// 80 at y scale 1.5 gives y 60; a box without dimension uses scale 1 and gives 40.
			box.setLocalTranslation(
					0,
					((box instanceof WireFrameBox) && ((WireFrameBox) box).isHasDimension() ? box.getLocalScale()[1] : 1)
							* boxHeight / 2, 0);
			box.setLocalXRotation(0.0f);
			box.setLocalYRotation(0.0f);
			box.setLocalZRotation(0.0f);
			box.updateTransform();

			modelView.requestRender();
			break;
		default:
			break;
		}
		// In every mode, including those the switch ignores, the model ends up marked as saved and
		// no longer tied to a file.
		modelView._model._saved = true;
		modelView._model._saveFileName = null;
	}

	/**
	 * Views._resources must already be set, because both this method and the GestureListener
	 * constructor read it.
	 */
	private void init(Context pContext) {
		Views._gestureView = this;
		final GestureListener gestureListener = new GestureListener((MainActivity) pContext);
		_gestureDetector = new GestureDetector(pContext, gestureListener);
		final Resources resources = Views._resources;

		// A missing interaction-mode preference is first stored as false, so vertex-based
		// interaction is the default and the key exists afterwards.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		final String interactionModeKey = resources.getString(R.string.interactionModePreferencesKey);
		if (!prefs.contains(interactionModeKey)) {
			final SharedPreferences.Editor prefsEd = prefs.edit();
			prefsEd.putBoolean(interactionModeKey, false);
			prefsEd.commit();
		}
		final boolean useFaceBasedInteraction = prefs.getBoolean(interactionModeKey, false);
		if (useFaceBasedInteraction) {
			_interactionMode = InteractionMode.FACE_BASED;
		} else {
			_interactionMode = InteractionMode.VERTEX_BASED;
		}
	}

	/**
	 * Looks up and wires every child view, so nothing else in this class may use the button fields
	 * before inflation has finished.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final MainActivity mainActivity = Views._mainActivity;

		// Gives each real mode its status label; Mode.NONE.show then hides all of them, since no
		// label belongs to NONE.
		for (final Mode mode : _modes) {
			mode.init(this);
		}
		Mode.NONE.show();

		// initialize buttons
		_rotateButton = findViewById(R.id.rotateButton);
		// Rotate replaces any move selection: move buttons are deselected, the ruler is cleared,
		// and the marked edges are removed before ROTATE becomes the active action.
		_rotateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				for (final View scaleButton : _moveDirectionButtonsSet) {
					scaleButton.setSelected(false);
				}
				Views._rulerView.drawRuler(0, false, false);
				final FurnitureModel model = Views._modelView._model;
				if (model != null)
					((WireFrameBox) model).clearEdges();
				pView.setSelected(true);
				_activeAction = GestureAction.ROTATE;
				Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPlaceMove));
			}
		});
		_editButton = findViewById(R.id.editButton);
		_editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				mainActivity.showEditVolume();
			}
		});

		final OnClickListener buttonListener = new ModifyDirectionButtonListener();
		// Fills the static button maps and sets that the listeners and the show methods read. The
		// buttons of an earlier inflated view are dropped first.
		_scaleDirectionButtonsMap.clear();
		_scaleDirectionButtonsSet.clear();
		_moveDirectionButtonsMap.clear();
		_moveDirectionButtonsSet.clear();
		for (final ScaleDirection direction : ScaleDirection.values()) {
			direction.init(this, buttonListener);
		}

		final Resources resources = getResources();
		final String labelTag = resources.getString(R.string.labelTag);
		final String textTag = resources.getString(R.string.textTag);
		for (final StatusView statusView : StatusView.values()) {
			statusView.init(this, labelTag, textTag, resources);
		}

		_happySmiley = findViewById(R.id.smileyHappy);
		// Leaves the live preview: _previewMode is cleared and the camera callback is told to stop
		// previewing. In texture and calibration modes the smiley and save button are also hidden.
		_happySmiley.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pButton) {
				if (_mode == Mode.TEXTURE || _mode == Mode.CALIBRATE) {
					pButton.setVisibility(View.GONE);
					_saveModelButton.setVisibility(View.GONE);
				}
				_placeStillImage = false;
				_previewMode = false;
				Views._cameraView._cameraPreviewCallback.togglePreviewMode(false);
			}
		});
		_sadSmiley = findViewById(R.id.smileySad);
		_sadSmiley.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pButton) {
				mainActivity.showMessage(Html.fromHtml(resources.getString(R.string.noMarkerFoundHint)));
			}
		});

		_saveModelButton = findViewById(R.id.saveButton);
		_saveModelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pButton) {
				saveModel();
			}
		});

		_previousButton = findViewById(R.id.previousButton);
		_previousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pButton) {
				Views._gestureView.backKeyPressed();
			}
		});

		_screenshotButton = findViewById(R.id.screenShotButton);
		// takeScreenShot blocks until the model view signals completion, so the second toast
		// appears only after the screenshot has finished.
		_screenshotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pButton) {
				Toast.makeText(mainActivity, resources.getString(R.string.screenShotStartedMessage),
						Toast.LENGTH_SHORT).show();
				takeScreenShot(false, true);
				Toast.makeText(mainActivity, resources.getString(R.string.screenShotSavedMessage), Toast.LENGTH_LONG)
						.show();
			}
		});

		// A single intent is created per inflation and reused on each share click, with its stream
		// extra overwritten every time.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		_shareButton = findViewById(R.id.shareButton);
		_shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pButton) {
				// The screenshot is taken first because the shared URI points at the file that
				// ModelView._screenShotFile names after the capture.
				takeScreenShot(false, true);
				final Uri imageUri = Uri.fromFile(Views._modelView._screenShotFile);
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				intent.setType("image/jpeg");
				Views._mainActivity.startActivityForResult(
						Intent.createChooser(intent, resources.getString(R.string.shareIntentTitle)), 30);
				MainActivity.sendAnalytics("Share clicked");
			}
		});

		_toggleStillView = findViewById(R.id.toggleButtonPlace);
		_toggleStillButton = findViewById(R.id.toggleStill);
		// Only checking the toggle opens the gallery picker. Unchecking does nothing here, and
		// showPreviewMode resets the toggle to unchecked.
		_toggleStillButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pButton) {
				if (((ToggleButton) _toggleStillButton).isChecked()) {
					Intent pickImg = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					Views._mainActivity.startActivityForResult(pickImg, MainActivity._PICK_PLACE_IMAGE_REQUEST);
				}

			}
		});
	}

	// ////////////////////////////////////////// UI handling
	private final class ModifyDirectionButtonListener implements View.OnClickListener {
		/**
		 * Behaves like a radio group: in capture mode the scale buttons are used, in any other
		 * mode the move buttons. Only the clicked button stays selected, and it sets the active
		 * action and the camera-relative direction that onScroll uses.
		 */
		@Override
		public void onClick(View pButton) {
			final ModelView modelView = Views._modelView;
			if (_interactionLocked)
				return;
			final boolean measureMode = _mode == Mode.CAPTURE;
			final Set<View> modeButtons = measureMode ? _scaleDirectionButtonsSet : _moveDirectionButtonsSet;
			for (final View button : modeButtons) {
				// If the clicked button is not in the set for the current mode, nothing counts as
				// pressed and every button in that set is deselected.
				final boolean isPressed = button == pButton;
				if (isPressed) {
					_activeAction = measureMode ? GestureAction.SCALE : GestureAction.MOVE;
					_rotateButton.setSelected(false);
					final Map<View, ScaleDirection> buttonsMap = measureMode ? _scaleDirectionButtonsMap
							: _moveDirectionButtonsMap;
					final ScaleDirection direction = buttonsMap.get(button);
					// The stored direction is turned relative to the camera, so a drag acts on the
					// side the user sees, not the model's own side.
					_direction = direction.getDirectionForCameraPos();
					// A new direction starts a new ruler distance; onScroll adds to it from zero.
					_rulerDist = 0;
					// In measure mode the ruler starts at the current length along the chosen
					// axis. In place mode it starts at 0.
					Views._rulerView.drawRuler(measureMode ? direction.getModelSize(modelView._model) : 0,
							measureMode, measureMode);
					modelView.markEdges(_direction);
					if (measureMode) {
						// Only TOP and BOTTOM change anything; alignModelToSurface ignores the
						// horizontal sides.
						alignModelToSurface(direction);
					}
				}
				button.setSelected(isPressed);
				if (!measureMode) {
					Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPlaceMove));
				}

			}
		}
	}

	void saveModel() {
		// The analytics page name is chosen by mode and by interaction mode, and stays empty in
		// calibrate and none modes.
		String pageName = "";
		if (_mode == Mode.TEXTURE) {
			pageName = "IBR Save";
		} else if (_mode == Mode.PLACE) {
			pageName = "Place Save";
		} else if (_mode == Mode.CAPTURE) {
			if (_interactionMode == InteractionMode.VERTEX_BASED) {
				pageName = "Measure Save VERTEX";
			} else {
				pageName = "Measure Save FACE";
			}
		}
		MainActivity.sendAnalytics(pageName);
		MainActivity mainActivity = Views._mainActivity;
		boolean ask4Texturing = true;
		// A save from texture mode moves straight to place mode without switchMode. So the model
		// is not aligned to the surface, and texturing is not offered again.
		if (_mode == Mode.TEXTURE) {
			ask4Texturing = false;
			_mode = Mode.PLACE;

			showPreviewMode();
			Views._mainActivity.mySlidingOutView.toggleOpenState();

		}
		Log.i("Jordan", "take screenshot 1");
		// A thumbnail without watermark is taken before saving, so the file gets an image of the
		// current model.
		takeScreenShot(true, false);
		Log.i("Jordan", "take screenshot 2");
		mainActivity.saveModelVolume(null, ask4Texturing);
		// After any save that ends in place mode, including one that started in texture mode, the
		// model is put back at the origin.
		if (_mode == Mode.PLACE) {
			resetModel();
		}
	}

	private void takeScreenShot(boolean pIsFileThumbnail, boolean pAddWatermark) {
		final ModelView modelView = Views._modelView;
		final Object screenShotSynchronizer = modelView._takeScreenShotSynchronizer;
		// The model is shown and a screenshot is requested while the lock is held. wait releases
		// the lock and blocks the calling thread until another thread calls notify on this object.
		// An interrupted wait is ignored and the code carries on.
		synchronized (screenShotSynchronizer) {
			modelView.displayModel(true);
			modelView.takeScreenShot(pIsFileThumbnail, pAddWatermark);
			try {
				screenShotSynchronizer.wait();
			} catch (Exception e) {
			}
			// hide the model again in vertex based capture mode
			if (_mode == Mode.CAPTURE && _interactionMode == InteractionMode.VERTEX_BASED) {
				modelView.displayModel(false);
			}
		}
	}

	// ///////////////////////////// mode handling stuff

	private void alignModelToSurface(ScaleDirection pDirection) {
		// Moves the model so its top (y = +half height) or its bottom (y = -half height) lies on
		// the surface, and clears the node's y offset. A height of 80 gives 40 or -40. The
		// horizontal directions do nothing.
		final ModelView modelView = Views._modelView;
		final FurnitureModel model = modelView._model;
		final float modelHeight = modelView.getModelSize()[1];
		float modelHalfHeight = modelHeight / 2;

		switch (pDirection) {
		case BOTTOM:
			// negate to adjust to the bottom instead of the top, fall through
			modelHalfHeight = -modelHalfHeight;
		case TOP:
			float[] trans = model.getLocalTranslation();
			model.setLocalTranslation(trans[0], modelHalfHeight, trans[2]);
			Node node = model._modelNode;
			trans = node.getLocalTranslation();
			node.setLocalTranslation(trans[0], 0, trans[2]);
			model.updateTransform();
			modelView.requestRender();
			break;
		default:
			break;
		}
		return;
	}

	void unSelectScaleButtons() {
		for (final View view : _scaleDirectionButtonsSet) {
			view.setSelected(false);
		}
	}

	/**
	 * @return whether the backKey operation was handled by the Gesture View is
	 *         considered handled if there was any pending activity that has
	 *         been canceled or ended and thus the gesture view shouldn't allow
	 *         base class processing
	 */
	boolean backKeyPressed() {
		// The branches are checked in order, so unsaved changes always ask the user first before
		// any mode is left. Texture mode with a saved model resets the model and returns to
		// capture; anything else falls through to the default back handling.
		boolean handled = true;
		if (isChangeNotSaved()) {
			Views._mainActivity.showCancelCaptureDialog(_mode, Mode.CAPTURE);
		} else if (_mode == Mode.CAPTURE && !_previewMode) {
			Views._modelView.displayModel(false);
			showPreviewMode();
		} else if (_mode == Mode.PLACE && !_previewMode) {
			Views._modelView.displayModel(false);
			showPreviewMode();
		} else if (_mode == Mode.TEXTURE) {
			Views._modelView.displayModel(false);
			resetModel();
			Views._gestureView.switchMode(Mode.CAPTURE);
			Views._mainActivity.mySlidingOutView.toggleOpenState();
		} else {
			handled = false;
		}
		return handled;
	}

	void setupModel() {
		// Redraws the ruler and the edge marking for whichever scale button is still selected, for
		// use after the model has been rebuilt.
		for (final View scaleButton : _scaleDirectionButtonsSet) {
			if (scaleButton.isSelected()) {
				final ScaleDirection direction = _scaleDirectionButtonsMap.get(scaleButton);
				final ModelView modelView = Views._modelView;
				if ((_mode == Mode.CAPTURE)) {
					Views._rulerView.drawRuler(direction.getModelSize(modelView._model), true, true);
				}

				modelView.markEdges(_direction);
			}
		}

	}

	/**
	 * The flag is written on the caller's thread and read in run on the UI thread. Setting the
	 * flag and posting this runnable keeps the smileys opposite each other: exactly one of them is
	 * visible.
	 */
	private class ShowMarkerDetectedRunnable implements Runnable {
		private boolean _markerDetected;

		@Override
		public void run() {

			boolean markerDetected = _markerDetected;
			_happySmiley.setVisibility(markerDetected ? View.VISIBLE : View.GONE);
			_sadSmiley.setVisibility(!markerDetected ? View.VISIBLE : View.GONE);
		}

		void showMarkerDetected(boolean pDetected) {
			_markerDetected = pDetected;
			Views._mainActivity.runOnUiThread(this);
		}
	}

	/**
	 * Marker feedback is shown only during the live preview; in still-image mode it is ignored.
	 */
	void showMarkerDetected(boolean pDetected) {
		if (_previewMode) {
			_showMarkerDetectedRunnable.showMarkerDetected(pDetected);
		}
	}

	// ///////////////////////////////////// view methods //////////////////

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		// Every touch goes to the detector and counts as handled, so the detector's own result,
		// including onDown's, is ignored.
		_gestureDetector.onTouchEvent(pEvent); // release native handling to
												// gesture detector and eat up
												// other touches
		return true;
	}

	// ///////////////////////////// modes
	enum Mode {
		/**
		 * Each mode except NONE owns a status label by view id; NONE uses -1 and never looks up a
		 * label.
		 */
		NONE(-1), CAPTURE(R.id.textViewCapture), PLACE(R.id.textViewPlace), CALIBRATE(R.id.textViewCalibrate), TEXTURE(
				R.id.textViewTexture);

		private TextView _statusLabel;
		private final int _statusLabelId;

		void init(View pParent) {
			if (this != NONE) {
				_statusLabel = (TextView) pParent.findViewById(_statusLabelId);
			}
		}

		/**
		 * Shows this mode's label and hides every other one. Called on NONE, it hides them all.
		 */
		void show() {
			for (final Mode mode : _modes) {
				if (mode != NONE) {
					mode._statusLabel.setVisibility(mode == this ? View.VISIBLE : View.GONE);
				}
			}
		}

		/**
		 * Works only after init has run for this mode, because the label is looked up there.
		 */
		void setText(String _text) {
			_statusLabel.setText(_text);
		}

		private Mode(int pStatusLabelId) {
			_statusLabelId = pStatusLabelId;
		}
	}

	// //////////////////////////////////// gesture listener
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * All thresholds, factors, increments and minimum sizes come from dimension resources.
		 * getDimension scales them to the device's pixel density, so gesture speed follows screen
		 * density.
		 */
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

		// /////////////////////////////////// construction

		GestureListener(MainActivity pMainActivity) {
			final Resources resources = Views._resources;
			_MIN_HORIZONTAL_MOVEMENT_THRESHHOLD = resources.getDimension(R.dimen.minHorizontalMovementThreshhold);
			_MIN_VERTICAL_MOVEMENT_THRESHHOLD = resources.getDimension(R.dimen.minVerticalMovementThreshhold);
			_X_ACCELERATION_FACTOR = resources.getDimension(R.dimen.xAccelarationFactor);
			_Y_ACCELERATION_FACTOR = resources.getDimension(R.dimen.yAccelarationFactor);
			_MOVE_X_INCREMENT = resources.getDimension(R.dimen.moveXIncrement);
			_MOVE_Y_INCREMENT = resources.getDimension(R.dimen.moveYIncrement);
			_MOVE_Z_INCREMENT = resources.getDimension(R.dimen.moveZIncrement);
			_SCALE_X_INCREMENT = resources.getDimension(R.dimen.scaleXIncrement);
			_SCALE_Y_INCREMENT = resources.getDimension(R.dimen.scaleYIncrement);
			_SCALE_Z_INCREMENT = resources.getDimension(R.dimen.scaleZIncrement);
			_MIN_SCALE_X = resources.getDimension(R.dimen.minScaleX);
			_MIN_SCALE_Y = resources.getDimension(R.dimen.minScaleY);
			_MIN_SCALE_Z = resources.getDimension(R.dimen.minScaleZ);
			_ROTATE_X_INCREMENT = resources.getDimension(R.dimen.rotateXIncrement);
			_ROTATE_Y_INCREMENT = resources.getDimension(R.dimen.rotateYIncrement);
			_ROTATE_Z_INCREMENT = resources.getDimension(R.dimen.rotateZIncrement);
		}

		// ////////////////////////////////// gesture listener interface

		@Override
		public boolean onDown(MotionEvent pE) {
			// Returns the lock flag, but onTouchEvent ignores the detector's result, so this does
			// not change which gestures arrive.
			return _interactionLocked;
		}

		/**
		 * Only the horizontal scroll distance is used. Scale changes the size along the chosen
		 * axis, move slides the model along the chosen side, and rotate turns it around y. Each
		 * changes the model, marks it unsaved and asks for a render.
		 */
		@Override
		public boolean onScroll(MotionEvent pE1, MotionEvent pE2, float pDistanceX, float pDistanceY) {
			final WireFrameBox.Direction direction = _direction;

			final ModelView modelView = Views._modelView;

			// only do something while panning if there is something to control
			if (_interactionLocked || (_activeAction != GestureAction.ROTATE && direction == WireFrameBox.Direction.NONE))
				return true;

			final GestureAction action = _activeAction;

			// Small horizontal jitters are dropped before any model state is read.
			if (Math.abs(pDistanceX) < _MIN_HORIZONTAL_MOVEMENT_THRESHHOLD)
				return true;

			final FurnitureModel model = modelView._model;

			switch (action) {
			case SCALE:
				boolean yDir = direction.isYDirection();
				boolean xDir = direction.isXDirection();
				boolean zDir = direction.isZDirection();

				float[] scale = model.getLocalScale();
				float[] size = model.getSize();

				float xScale, yScale, zScale;
				float xSize, ySize, zSize;
				float actScale, actSize, baseSize;

				xScale = scale[0];
				yScale = scale[1];
				zScale = scale[2];

				if (xDir) {
					actScale = xScale;
				} else if (yDir) {
					actScale = yScale;
				} else {
					actScale = zScale;
				}

				xSize = size[0];
				ySize = size[1];
				zSize = size[2];

				if (xDir) {
					baseSize = xSize;
				} else if (yDir) {
					baseSize = ySize;
				} else {
					baseSize = zSize;
				}

				// A side's length is base size times scale: base 100 at scale 1.2 gives 120.
				actSize = baseSize * actScale;

				float incrementFactor = xDir ? _SCALE_X_INCREMENT : zDir ? _SCALE_Z_INCREMENT : _SCALE_Y_INCREMENT;
				// A rightward drag gives a negative scroll distance, so negating it makes such a
				// drag grow the side. With increment 1, a distance of -10 and a factor of 2, the
				// length grows by 5.
				float deltScale = (incrementFactor * -pDistanceX / _X_ACCELERATION_FACTOR);
				// The new length is turned back into a scale: (5 + 120) / 100 gives scale 1.25,
				// which is a length of 125.
				actScale = (deltScale + actSize) / baseSize;
				actSize = actScale * baseSize;

				// A drag that would bring the chosen side below its minimum length is ignored as a
				// whole, so neither scale nor position changes.
				if ((xDir && (actSize < _MIN_SCALE_X)) || (yDir && (actSize < _MIN_SCALE_Y))
						|| (zDir && (actSize < _MIN_SCALE_Z))) {
					return true;
				}
				final float newXScale = xDir ? actScale : xScale;
				final float newYScale = yDir ? actScale : yScale;
				final float newZScale = zDir ? actScale : zScale;

				model.setLocalScale(newXScale, newYScale, newZScale);
				final Node modelNode = model._modelNode;

				// shift the node by half the size change towards the scaled side
				final float[] modelTranslation = modelNode.getLocalTranslation();
				// Half the growth along the scaled axis, for example (125 - 120) / 2 = 2.5. The
				// other two axes stay at 0.
				final float xShift = xDir ? (actSize - xScale * baseSize) / 2 : 0;
				final float yShift = yDir ? (actSize - yScale * baseSize) / 2 : 0;
				final float zShift = zDir ? (actSize - zScale * baseSize) / 2 : 0;
				// The sign depends on the side. EAST and UP move the node in +x and +y, the other
				// sides in the negative direction. On z, NORTH subtracts and every other side
				// adds.
				modelNode.setLocalTranslation(modelTranslation[0] + xShift * (direction == Direction.EAST ? 1 : -1),
						modelTranslation[1] + yShift * (direction == Direction.UP ? 1 : -1),
						modelTranslation[2] - zShift * (direction == Direction.NORTH ? 1 : -1));

				// Picks the status field for the scaled axis: depth for z, width for x, height for
				// y.
				StatusView statusZPos;
				if (zDir) {
					statusZPos = StatusView.DEPTH;
				} else if (xDir) {
					statusZPos = StatusView.WIDTH;
				} else {
					statusZPos = StatusView.HEIGHT;
				}
				statusZPos.setText(actSize);
				Views._rulerView.drawRuler(actSize, false, true);
				_modelSizeChanged = true;
				
				if(model instanceof WireFrameBox) {
					((WireFrameBox)model).showTextures(false);
				}
				break;
			case MOVE:
				final float[] trans = model.getLocalTranslation();
				// The scroll distance is divided by the acceleration factor before any per-axis
				// move increment is applied.
				float delta = pDistanceX / _X_ACCELERATION_FACTOR;

				// Horizontal moves follow the model's y rotation in degrees. NORTH and SOUTH use
				// the angle as it is; EAST and WEST add 90 degrees. At 0 degrees, NORTH moves only
				// along z, because sin 0 = 0 and cos 0 = 1, while EAST moves only along x.
				if (direction.isXDirection() || direction.isZDirection()) {
					float[] rotation = model.getLocalYRotation();

					float yRot = rotation[0];
					double rad = 0;

					if ((direction == Direction.SOUTH) || (direction == Direction.NORTH)) {
						rad = (yRot) * (Math.PI / 180.0);
					} else {
						rad = (yRot) * (Math.PI / 180.0) + Math.PI / 2.0;
					}

					float xTrans = (float) Math.sin(rad) * delta * _MOVE_X_INCREMENT;
					float zTrans = (float) Math.cos(rad) * delta * _MOVE_Z_INCREMENT;

					model.setLocalTranslation(trans[0] + xTrans, trans[1], trans[2] + zTrans);
					// The ruler distance grows by the length of each step when the drag goes right
					// (negative distance) and shrinks when it goes left.
					_rulerDist = (float) (_rulerDist + (delta < 0 ? Math.sqrt((xTrans * xTrans) + (zTrans * zTrans))
							: -Math.sqrt((xTrans * xTrans) + (zTrans * zTrans))));

				} else {
					// Vertical moves change only y. A leftward drag (positive distance) lowers the
					// model, and the ruler distance changes by the same amount.
					model.setLocalTranslation(trans[0], trans[1] - delta * _MOVE_Y_INCREMENT, trans[2]);
					_rulerDist = _rulerDist - delta * _MOVE_Y_INCREMENT;
				}
				Views._rulerView.drawRuler(_rulerDist, false, false);
				_modelPlaceChanged = true;
				break;
			case ROTATE:
				final float[] yRot = model.getLocalYRotation();
				float modelRot = yRot[0];
				// Rotation adds the y increment times the negated scroll distance, and the ruler
				// then shows the resulting angle.
				modelRot += _ROTATE_Y_INCREMENT * -pDistanceX;

				model.setLocalYRotation(modelRot);
				Views._rulerView.drawRuler(modelRot, false, false);
				_modelPlaceChanged = true;
				break;
			case NONE:
			default:
				break;
			}

			// mark the model as changed
			model._saved = false;
			// Runs after any action, including NONE, so the model is marked unsaved and redrawn
			// whenever this point is reached.
			modelView.updateTransform();
			modelView.requestRender();

			return true;
		}

		@Override
		public void onLongPress(MotionEvent pE) {
			// A long press hands the pressed pixel to the camera callback to change its threshold,
			// unless interaction is locked.
			final int[] centercoords = new int[] { (int) pE.getX(), (int) pE.getY() };
			if (!_interactionLocked)
				Views._cameraView._cameraPreviewCallback.changeThreshhold(centercoords);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent pE) {

			return true;
		}

		/**
		 * A double tap asks before resetting the model. The dialog method itself checks the lock.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent pE) {
			showResetModelDialog();
			return true;
		}
	}

	// ////////////////////////// enums and such
	enum StatusView {
		/**
		 * Each entry is a row found by view id: its label child, found by tag, gets a fixed
		 * caption, and its text child shows a number.
		 */
		WIDTH(R.id.widthStatus, R.string.widthLabel),
		HEIGHT(R.id.heightStatus, R.string.heightLabel),
		DEPTH(R.id.depthStatus, R.string.depthLabel),
		Z_POS(R.id.zPosStatus, R.string.zPosLabel);
		private TextView _textView;
		private final int _viewId;
		private final int _labelId;

		StatusView(int pViewId, int pLabelId) {
			_viewId = pViewId;
			_labelId = pLabelId;
		}

		void init(View pParent, String pLabelTag, String pTextTag, Resources pResources) {
			final View parentView = pParent.findViewById(_viewId);

			final TextView labelView = (TextView) parentView.findViewWithTag(pLabelTag);
			labelView.setText(pResources.getString(_labelId));
			_textView = (TextView) parentView.findViewWithTag(pTextTag);
		}

		/**
		 * Shows the absolute value rounded to whole units in the default locale, so -12.6 is shown
		 * as 13.
		 */
		void setText(float pValue) {
			_textView.setText(String.format("%.0f", Math.abs(pValue)));
		}

		/**
		 * Each size shown is scale times base size per axis; the z position is shown as it is
		 * given.
		 */
		static void setText(float[] pScale, float[] pSize, float pZPos) {
			WIDTH.setText(pScale[0] * pSize[0]);
			HEIGHT.setText(pScale[1] * pSize[1]);
			DEPTH.setText(pScale[2] * pSize[2]);
			Z_POS.setText(pZPos);
		}
	}

	/**
	 * One entry per box side. Each holds the scale button's id and the model-space direction. Only
	 * TOP, LEFT and FRONT also name a move button, for the y, x and z axes. NONE registers no
	 * buttons.
	 */
	enum ScaleDirection {
		NONE(0, Direction.NONE),
		TOP(R.id.topButton, R.id.moveYButton, Direction.UP),
		BOTTOM(R.id.bottomButton, Direction.DOWN),
		LEFT(R.id.leftButton, R.id.moveXButton, Direction.WEST),
		RIGHT(R.id.rightButton, Direction.EAST),
		FRONT(R.id.frontButton, R.id.moveZButton, Direction.SOUTH),
		BACK(R.id.backButton, Direction.NORTH);
		final Integer _scaleResId;
		final Integer _moveResId;
		final Direction _direction;
		View _scaleButton;
		View _moveButton;

		ScaleDirection(int pScaleResId, Direction pDirection) {
			this(pScaleResId, null, pDirection);
		}

		ScaleDirection(Integer pScaleResId, Integer pMoveResId, Direction pDirection) {
			_scaleResId = pScaleResId;
			_moveResId = pMoveResId;
			_direction = pDirection;
		}

		/**
		 * Wires the buttons and adds them to the static maps and sets. onFinishInflate clears
		 * those first, so each call adds to an empty collection.
		 */
		void init(View pContentView, View.OnClickListener pOverLayButtonListener) {
			if (this != NONE) {
				final View scaleButton = pContentView.findViewById(_scaleResId);
				_scaleButton = scaleButton;
				scaleButton.setOnClickListener(pOverLayButtonListener);
				_scaleDirectionButtonsMap.put(scaleButton, this);
				_scaleDirectionButtonsSet.add(scaleButton);

				if (_moveResId != null) {
					final View moveButton = pContentView.findViewById(_moveResId);
					_moveButton = moveButton;
					moveButton.setOnClickListener(pOverLayButtonListener);
					_moveDirectionButtonsMap.put(moveButton, this);
					_moveDirectionButtonsSet.add(moveButton);
				}
			}
		}

		/**
		 * provides the direction in respect to the current camera position
		 * 
		 * @return the adjusted (to the current camera position) direction in view coordinates
		 *         (<code>Direction.EAST</code> desribes the right side of the
		 *         screen)
		 */
		Direction getDirectionForCameraPos() {

			// Vertical sides do not depend on the camera. A horizontal side is turned by the side
			// nearest the camera: RIGHT (EAST, 1) seen from NORTH (2) gives (1 + 2) % 4 = 3, WEST.
			// Seen from SOUTH (0), a side keeps its own direction.
			switch (this) {
			case NONE:
				return WireFrameBox.Direction.NONE;
			case TOP:
				return WireFrameBox.Direction.UP;
			case BOTTOM:
				return WireFrameBox.Direction.DOWN;
			default:
				// for the horizontal directions
				final int myIdx = _directionsSequenceIndices.get(_direction);
				final ModelView modelView = Views._modelView;
				// The nearest side is found from the camera position and the model's y rotation,
				// so turning the model changes which button maps to which side.
				final Direction nearestPaneDirection = WireFrameBox.Direction.getNearestPane(modelView.getCameraXYZ(),
						modelView._model.getLocalYRotation()[0]);
				final int cameraPaneIdx = _directionsSequenceIndices.get(nearestPaneDirection);
				return _directionsSequence[(myIdx + cameraPaneIdx) % 4];
			}
		}

		float getModelSize(FurnitureModel pModel) {
			// Index 0, 1 or 2 for the axis of the side turned to the camera, which a drag scales;
			// the length is base size times scale, so 100 at 1.2 gives 120.
			final Direction direction = getDirectionForCameraPos();
			final int idx = direction.isXDirection() ? 0 : direction.isYDirection() ? 1 : 2;
			return pModel._size[idx] * pModel.getLocalScale()[idx];
		}
	}

	/**
	 * What a horizontal drag in onScroll changes; NONE leaves the model as it is.
	 */
	enum GestureAction {
		NONE, MOVE, SCALE, ROTATE
	}

	enum InteractionMode {
		FACE_BASED, VERTEX_BASED
	}

	/**
	 * Only texture mode and still-image capture count as editing. In place mode, changes are never
	 * reported as unsaved.
	 */
	boolean isChangeNotSaved() {
		return ((_mode == Mode.TEXTURE) || (_mode == Mode.CAPTURE && !_previewMode))
				&& !Views._modelView._model._saved;
	}

	/**
	 * Puts the overlay back into live preview for the current mode without changing _mode. It
	 * hides the measuring views, the ruler and all mode buttons, clears selections and edge marks,
	 * and re-enables the camera preview.
	 */
	void showPreviewMode() {
		final Mode lastMode = _mode;

		Views._measureGestureView.setVisibility(View.GONE);
		Views._boxPointsView.hide();
		Views._gestureView.setVisibility(View.VISIBLE);

		// Calibration that the camera still has running is finished here, but only when leaving it
		// from a mode other than CALIBRATE.
		if (lastMode != Mode.CALIBRATE && Views._cameraView._cameraPreviewCallback != null
				&& Views._cameraView._calibrationMode)
			Views._cameraView._cameraPreviewCallback.finishCalibrationMode();

		if (lastMode != Mode.CALIBRATE) {
			Views._modelView.displayModel(true);
		}

		_previewMode = true;
		_activeAction = GestureAction.NONE;

		// Until a marker is reported, the sad smiley shows by default.
		_sadSmiley.setVisibility(View.VISIBLE);
		_happySmiley.setVisibility(View.GONE);
		_toggleStillView.setVisibility(View.GONE);
		// Place mode offers the still-image toggle again, always unchecked, so a new click opens
		// the picker.
		if (lastMode == Mode.CAPTURE) {
			_mode.setText(Views._resources.getString(R.string.menuMeasureLabel));
		} else if (lastMode == Mode.PLACE) {
			_mode.setText(Views._resources.getString(R.string.menuFurnishLabel));
			_toggleStillView.setVisibility(View.VISIBLE);
			Log.i("Jordan", "show preview mode");
			((ToggleButton)_toggleStillButton).setChecked(false);
		}
		lastMode.show();

		Views._rulerView.hide();
		// hide the measure and furnish buttons in preview mode
		showMeasureButtons(false);
		showFurnishButtons(false);
		// Both button sets were already hidden by the two show calls above; here the set for the
		// current mode is also deselected.
		if (lastMode == Mode.CAPTURE || lastMode == Mode.PLACE) {
			final Set<View> directionButtons = (lastMode == Mode.CAPTURE) ? _scaleDirectionButtonsSet
					: _moveDirectionButtonsSet;
			for (final View button : directionButtons) {
				button.setSelected(false);
			}
		}
		_rotateButton.setSelected(false);
		final ModelView modelView = Views._modelView;

		// The model is cast to WireFrameBox to clear its edge marks, so any model reaching this
		// point must be one.
		final FurnitureModel model = modelView._model;
		if (model != null) {
			((WireFrameBox) model).clearEdges();
		}

		// The save button is visible in preview only in texture mode.
		_saveModelButton.setVisibility(lastMode == Mode.TEXTURE ? View.VISIBLE : View.GONE);
		final boolean textureMode = lastMode == Mode.TEXTURE;

		// Texture capture is enabled only for texture mode and turned off in every other mode
		// before the preview starts again.
		final CameraView.CameraPreviewCallback previewCallback = Views._cameraView._cameraPreviewCallback;
		if (previewCallback != null) {
			previewCallback.enableTextureMode(textureMode);
			previewCallback.togglePreviewMode(true);
		}
	}

	void showStillImageMode() {
		// Sets up editing on a still image for the current mode. Capture shows the scale buttons
		// and, when vertex-based, hands touches to the measure gesture view. Place shows the move
		// and rotate buttons. Calibrate and texture fall back to preview.
		switch (_mode) {
		case CAPTURE:
			showFurnishButtons(false);
			showMeasureButtons(true);
			if (_interactionMode == InteractionMode.VERTEX_BASED) {
				// hide the model while the box points are placed
				Views._modelView.displayModel(false);
				// In vertex-based capture this view is hidden, so touches go to the measure
				// gesture view while box points are placed.
				Views._gestureView.setVisibility(View.GONE);
				Views._measureGestureView.setVisibility(View.VISIBLE);

				Views._boxPointsView.start();
				Views._boxPointsView.show();
				Views._mainActivity.showMarkerTopBottomDialog();
				Views._helpTextView.setText(Views._resources.getString(R.string.helpTextFpm));
			} else {
				Views._helpTextView.setText(Views._resources.getString(R.string.helpTextFaceBased));
			}

			// A model that was loaded from or saved to a file is reset, so each measurement starts
			// from a fresh model.
			if (Views._modelView._model._saveFileName != null) {
				resetModel();
			}

			_mode.setText(Views._resources.getString(R.string.statusCaptureStillMode));
			if (_interactionMode == InteractionMode.VERTEX_BASED) {
				MainActivity.sendAnalytics("Measure Start VERTEX");
			} else {
				MainActivity.sendAnalytics("Measure Start FACE");
			}
			break;
		case PLACE:
			showMeasureButtons(false);
			showFurnishButtons(true);
			Views._helpTextView.setText(Views._resources.getString(R.string.helpTextPlaceSelectDirection));
			_mode.setText(Views._resources.getString(R.string.statusPlaceStillMode));
			MainActivity.sendAnalytics("Place Start");
			break;
		case CALIBRATE:
		case TEXTURE:
			showPreviewMode();
			break;
		default:
			break;
		}
		// Runs for every mode, so after a calibrate or texture fallback the smileys and still
		// toggle end up hidden, even though showPreviewMode had just shown the sad smiley.
		_sadSmiley.setVisibility(View.GONE);
		_happySmiley.setVisibility(View.GONE);
		_toggleStillView.setVisibility(View.GONE);
		_mode.show();
	}

	/* package */void switch2TextureMode() {
		// Old textures are hidden and cleared before the mode switch, so texture mode starts with
		// none.
		final ModelView modelView = Views._modelView;
		modelView.showTextures(false);
		modelView.clearTextures();
		switchMode(Mode.TEXTURE);
	}

	void switch2CalibrationMode() {
		// _mode is set directly instead of through switchMode, so leaving place mode for
		// calibration does not align the model to the surface.
		_lastModeBeforeCalibration = _mode;
		_mode = Mode.CALIBRATE;
		Views._modelView.displayModel(false);
		showPreviewMode();
		Views._cameraView._cameraPreviewCallback.switchToCalibrationMode();
	}

	void finishCalibrationMode() {
		// The model is shown again before switchMode, since switch2CalibrationMode hid it.
		Views._modelView.displayModel(true);
		switchMode(_lastModeBeforeCalibration);
	}

	void switchMode(Mode pMode) {
		// align the model to the surface when leaving place mode
		if (_mode == Mode.PLACE && pMode != Mode.PLACE) {
			alignModelToSurface(ScaleDirection.TOP);
		}

		// _mode must be set before showPreviewMode, which reads it to choose labels, buttons and
		// camera settings.
		_mode = pMode;
		showPreviewMode();
	}

	
}
