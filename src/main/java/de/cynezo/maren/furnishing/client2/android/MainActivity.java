/*
 * Hosts the camera, model, gesture, help, ruler and box point views, reaching all of them through
 * static fields of Views that this activity fills from onCreate on. Clicks in the sliding menu
 * arrive in onButtonClicked and become mode switches or dialogs; any of these that would lose
 * unsaved changes asks first. Models are kept as files in a folder on external storage:
 * saveModelVolume writes size, thumbnail and textures, the library dialog reads them back, and
 * loadModelVolume hands them to the model view. The activity also tracks the device orientation
 * for still images, keeps the marker size and unit preferences, and passes gallery images on for
 * placing.
 */
package de.cynezo.maren.furnishing.client2.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.cynezo.maren.furnishing.client2.android.GestureView.InteractionMode;
import de.cynezo.maren.furnishing.client2.android.GestureView.Mode;
import de.cynezo.maren.furnishing.client2.android.SlidingOutView.SlidingOutView;
import de.cynezo.maren.furnishing.client2.android.util.HelpTextView;
import de.cynezo.maren.furnishing.client2.android.util.Logging;
import de.cynezo.maren.furnishing.client2.android.util.WireFrameBox;

import se.brilenia.android.demo.scene.Node;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's only activity: the camera and model views with the gesture overlays and the sliding
 * menu.
 */
public class MainActivity extends Activity implements SlidingOutView.ButtonClickListener {
	/** Tag of the app's log messages. */
	public static final String _LOG_TAG = "Furnishing";

	/** request code of the gallery image picked for placing */
	static final int _PICK_PLACE_IMAGE_REQUEST = 40;

	/** the menu */
	SlidingOutView mySlidingOutView;

	/** how far the device was turned from the landscape screen, in degrees, when the last still image was taken */
	private volatile int _stillImageOrientation;

	/** the device's orientation in degrees, or OrientationEventListener.ORIENTATION_UNKNOWN */
	private volatile int _deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	/**
	 * Created in onCreate and enabled only between onResume and onPause, so _deviceOrientation
	 * stops updating while the activity is in the background.
	 */
	private OrientationEventListener _orientationListener;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// the views read both while they are inflated
		Views._mainActivity = this;
		Views._resources = getResources();
		setContentView(R.layout.main);
		// The help view is found in the inflated layout and shared through Views too.
		Views._helpTextView = (HelpTextView) findViewById(R.id.helpTextView);
		mySlidingOutView = (SlidingOutView) findViewById(R.id.sliding_out_view);
		mySlidingOutView.setButtonClickListener(this);
		// Views._gestureView is not assigned here, so it must already be set once setContentView
		// has inflated the layout; the app starts in capture mode.
		Views._gestureView.switchMode(Mode.CAPTURE);
		_orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int pOrientation) {
				// Degrees 0..359, or ORIENTATION_UNKNOWN while the device lies flat.
				_deviceOrientation = pOrientation;
			}
		};

		// A missing preference counts as true, so the info screen shows on every create until the
		// preference holds false.
		if (defaultPreferences().getBoolean(getString(R.string.showUpdateInfoScreenPreferencesKey), true)) {
			Dialog dialog = newPageDialog();
			StartupInfoScreen startupInfo = (StartupInfoScreen) getLayoutInflater().inflate(R.layout.startup_info, null);
			startupInfo._enclosingDialog = dialog;
			dialog.setContentView(startupInfo);
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		_orientationListener.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_orientationListener.disable();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Views._cameraView.onStop();
		Views._modelView.onStop();
	}

	@Override
	public void onBackPressed() {
		// backKeyPressed returning true means the gesture view handled the key; only otherwise
		// does the activity's default handling apply.
		if (!Views._gestureView.backKeyPressed())
			super.onBackPressed();
	}

	@Override
	public void onButtonClicked(SlidingOutView.ButtonIndex pClickedButtonIndex) {
		// Measure and furnish switch the gesture view's mode; the other buttons open dialogs.
		switch (pClickedButtonIndex) {
		case MEASURE:
			switchMode(Mode.CAPTURE);
			break;
		case FURNISH:
			switchMode(Mode.PLACE);
			break;
		case LIBRARY:
			// Unsaved changes are dropped by resetModel only after the user confirms; cancelling
			// keeps the model as it is.
			if (Views._gestureView.isChangeNotSaved()) {
				showCancelCaptureDialog(R.string.cancelCaptureDialogMsgLibrary, new Runnable() {
					@Override
					public void run() {
						Views._gestureView.resetModel();
						showLibrary();
					}
				});
			} else {
				showLibrary();
			}
			break;
		case SETTINGS:
			showSettings();
			break;
		case TUTORIAL:
			Dialog dialog = newPageDialog();
			TutorialActivity tutorial = (TutorialActivity) getLayoutInflater().inflate(R.layout.tutorial, null);
			tutorial._enclosingDialog = dialog;
			dialog.setContentView(tutorial);
			dialog.show();
			break;
		}
	}

	private void switchMode(Mode pMode) {
		GestureView gestureView = Views._gestureView;
		// With unsaved changes the switch waits for confirmation; otherwise it happens at once.
		if (gestureView.isChangeNotSaved())
			showCancelCaptureDialog(gestureView._mode, pMode);
		else
			gestureView.switchMode(pMode);
	}

	private Dialog newPageDialog() {
		return new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
	}

	private SharedPreferences defaultPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/** Asks whether the unsaved changes are to be discarded, and then switches to pNewMode. */
	void showCancelCaptureDialog(Mode pCurrentMode, final Mode pNewMode) {
		// Texture mode has its own warning text; all other modes share the default one.
		showCancelCaptureDialog(pCurrentMode == Mode.TEXTURE ? R.string.cancelCaptureDialogMsgTexture : R.string.cancelCaptureDialogMsgDefault,
				new Runnable() {
					@Override
					public void run() {
						GestureView gestureView = Views._gestureView;
						// The model is reset before the switch, so the new mode starts from a
						// fresh model and the unsaved changes are gone.
						gestureView.resetModel();
						gestureView.switchMode(pNewMode);
					}
				});
	}

	private void showCancelCaptureDialog(int pMessageId, Runnable pOnConfirm) {
		// The null negative listener only closes the dialog; pOnConfirm runs only on the positive
		// button.
		new AlertDialog.Builder(this).setMessage(pMessageId).setNegativeButton(R.string.cancelCaptureDialogCancel, null)
				.setPositiveButton(R.string.cancelCaptureDialogConfirm, runOnClick(pOnConfirm)).show();
	}

	private static DialogInterface.OnClickListener runOnClick(final Runnable pAction) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialog, int pWhich) {
				pAction.run();
			}
		};
	}

	/** Lists the saved models with their thumbnails; one is loaded or deleted from there. */
	private void showLibrary() {
		String extension = getString(R.string.modelVolumeFileExtension);
		List<File> files = new ArrayList<File>();
		// Only files with the model extension are listed; other files in the same folder are
		// skipped.
		for (File file : getSaveLoadModelVolumesDir().listFiles())
			if (file.getName().endsWith(extension))
				files.add(file);
		if (files.isEmpty()) {
			showMessage(getString(R.string.noFiles2load));
			return;
		}
		// File compares by path name, so entries appear in name order.
		Collections.sort(files);
		ListView list = (ListView) getLayoutInflater().inflate(R.layout.load_model_volume, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.menuLibraryLabel).setView(list)
				.setNegativeButton(android.R.string.cancel, null).create();
		// Layout id 0 is never used, because getView inflates its own entry layout.
		final ArrayAdapter<File> adapter = new ArrayAdapter<File>(this, 0, files) {
			@Override
			public View getView(int pPosition, View pEntry, ViewGroup pParent) {
				// A recycled row is reused, and only its contents are replaced.
				View entry = pEntry != null ? pEntry : getLayoutInflater().inflate(R.layout.load_model_volume_list_entry, pParent, false);
				final File file = getItem(pPosition);
				final String name = modelName(file);
				((TextView) entry.findViewById(R.id.fileNameTextView)).setText(name);
				Bitmap thumbnail = null;
				try {
					// The file is read, without textures, each time the row is bound; a read error
					// leaves the row without a thumbnail.
					thumbnail = ModelVolume.read(file, false)._thumbnail;
				} catch (IOException e) {
					// listed without thumbnail
				}
				((ImageView) entry.findViewById(R.id.thumbNailImageView)).setImageBitmap(thumbnail);
				entry.findViewById(R.id.fileDeleteButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View pButton) {
						new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.deleteFileMessage, name))
								.setNegativeButton(android.R.string.cancel, null)
								.setPositiveButton(R.string.deleteButtonLabel, runOnClick(new Runnable() {
									@Override
									public void run() {
										// The file is deleted and then removed from the adapter,
										// which refreshes the open list.
										file.delete();
										remove(file);
									}
								})).show();
					}
				});
				return entry;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pList, View pEntry, int pPosition, long pId) {
				// The library closes before the model is loaded.
				dialog.dismiss();
				loadModelVolume(adapter.getItem(pPosition));
			}
		});
		dialog.show();
	}

	private String modelName(File pFile) {
		String name = pFile.getName();
		// Strips the extension; callers pass only files that end with it.
		return name.substring(0, name.length() - getString(R.string.modelVolumeFileExtension).length());
	}

	/** Gives the model the file's size and textures, and its name. */
	private void loadModelVolume(File pFile) {
		ModelVolume volume;
		Map<WireFrameBox.Direction, Bitmap> textures = new HashMap<WireFrameBox.Direction, Bitmap>();
		try {
			// Any failure here, including a texture name that is no WireFrameBox.Direction and
			// makes valueOf throw, shows a message and leaves the current model untouched.
			volume = ModelVolume.read(pFile, true);
			for (Map.Entry<String, Bitmap> texture : volume._textures.entrySet())
				textures.put(WireFrameBox.Direction.valueOf(texture.getKey()), texture.getValue());
		} catch (Exception e) {
			showMessage(getString(R.string.loadModelFailedAlertMessage));
			return;
		}
		final ModelView modelView = Views._modelView;
		// Kept so the waiting thread below can tell when the model view has replaced its model.
		final FurnitureModel oldModel = modelView._model;
		modelView.setSize(volume._size);
		// null when the file held no textures.
		modelView.updateTextures(textures.isEmpty() ? null : textures);
		final String name = modelName(pFile);
		final Bitmap thumbnail = volume._thumbnail;
		// the GL thread builds the new model; it gets the file's name once it is there
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Polls every 10 ms until the model reference changes; an interrupt ends the
					// wait, and the model is then left without the file's name.
					while (modelView._model == oldModel)
						Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
				// Name, saved flag and thumbnail are set on the UI thread. The flag is true
				// because the new model matches its file.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FurnitureModel model = modelView._model;
						model._saveFileName = name;
						model._saved = true;
						model._thumbnailBitmap = thumbnail;
					}
				});
			}
		}).start();
	}

	/** The settings: calibration, gestures and the marker. */
	private void showSettings() {
		View view = getLayoutInflater().inflate(R.layout.settings, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.menuSettingsLabel).setView(view).create();
		// One listener serves all three buttons; any button other than calibration or gestures
		// opens the marker settings.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View pButton) {
				dialog.dismiss();
				if (pButton.getId() == R.id.calibrateCameraButton)
					showCalibrationSettings();
				else if (pButton.getId() == R.id.changeGestureModeButton)
					showGestureSettings();
				else
					showMarkerSettings();
			}
		};
		view.findViewById(R.id.calibrateCameraButton).setOnClickListener(listener);
		view.findViewById(R.id.changeGestureModeButton).setOnClickListener(listener);
		view.findViewById(R.id.changeMarkerSizeButton).setOnClickListener(listener);
		dialog.show();
	}

	private void showCalibrationSettings() {
		View view = getLayoutInflater().inflate(R.layout.settings_calibration, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.calibrateCameraButtonLabel).setView(view).create();
		view.findViewById(R.id.calibrationButtonStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pButton) {
				dialog.dismiss();
				Views._gestureView.switch2CalibrationMode();
			}
		});
		view.findViewById(R.id.calibrationButtonReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pButton) {
				dialog.dismiss();
				new AlertDialog.Builder(MainActivity.this).setMessage(R.string.calibrationResetConfirmation)
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(android.R.string.ok, runOnClick(new Runnable() {
							@Override
							public void run() {
								// Runs only after this second confirmation.
								Views._cameraView._cameraPreviewCallback.resetIntrinsics();
							}
						})).show();
			}
		});
		dialog.show();
	}

	private void showGestureSettings() {
		View view = getLayoutInflater().inflate(R.layout.settings_gestures, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.gesturesTitle).setView(view).create();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View pButton) {
				// The preference stores true for face-based interaction, and the gesture view
				// switches to the chosen mode at once.
				boolean faceBased = pButton.getId() == R.id.gestureFaceButton;
				defaultPreferences().edit().putBoolean(getString(R.string.interactionModePreferencesKey), faceBased).commit();
				Views._gestureView._interactionMode = faceBased ? InteractionMode.FACE_BASED : InteractionMode.VERTEX_BASED;
				dialog.dismiss();
			}
		};
		view.findViewById(R.id.gestureFaceButton).setOnClickListener(listener);
		view.findViewById(R.id.gestureVertexButton).setOnClickListener(listener);
		dialog.show();
	}

	/** The marker's size, in mm or inches; the box, the marker points and the ruler follow it. */
	private void showMarkerSettings() {
		View view = getLayoutInflater().inflate(R.layout.settings_marker, null);
		final EditText sizeText = (EditText) view.findViewById(R.id.markerDimensionEditText);
		final Spinner units = (Spinner) view.findViewById(R.id.unitsSpinner);
		final SharedPreferences preferences = defaultPreferences();
		final String metricKey = getString(R.string.useMetricUnitsPreferencesKey);
		final int metricPosition = getResources().getInteger(R.integer.unitsListViewItemsMetricPos);
		// Units default to metric when none was ever chosen.
		boolean metric = preferences.getBoolean(metricKey, true);
		units.setSelection(metric ? metricPosition : getResources().getInteger(R.integer.unitsListViewItemsEnglishPos));
		float dimension = ModelView.getMarkerDimension();
		// The marker dimension is handled in mm: 150 shows as 150.0 when metric, otherwise as
		// cm2inch(15). Locale.US keeps the decimal point a dot, which Float.parseFloat reads back
		// later.
		sizeText.setText(String.format(Locale.US, "%.1f", metric ? dimension : RulerView.cm2inch(dimension / 10)));

		new AlertDialog.Builder(this).setTitle(R.string.changeMarkerDialogTitle).setView(view)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						// Units are taken from the spinner when OK is pressed, so the chosen unit
						// decides how the typed number is read.
						boolean metric = units.getSelectedItemPosition() == metricPosition;
						float size;
						try {
							size = Float.parseFloat(sizeText.getText().toString());
						} catch (NumberFormatException e) {
							// Text that is not a number closes the dialog without changing
							// anything.
							return;
						}
						// Stored as whole mm: metric 152.4 becomes 152, and inches go through
						// inch2cm and are multiplied by ten.
						preferences.edit().putInt(getString(R.string.markerDimensionsMMsPreferencesKey), Math.round(metric ? size : RulerView.inch2cm(size) * 10))
								.putBoolean(metricKey, metric).commit();
						// a new box of the marker's size, with new marker points
						Views._modelView.setupModel();
						Views._rulerView.setUnitMetrics();
						Views._rulerView.redrawRuler(true);
					}
				}).show();
	}

	/** Shows a message with an OK button; may be called from any thread. */
	void showMessage(final CharSequence pMessage) {
		// Posted to the UI thread, where the dialog has to be built.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(MainActivity.this).setMessage(pMessage).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/** may be called from any thread */
	void showToast(final String pMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, pMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	static void sendAnalytics(String pScreenName) {
		// Needs Views._mainActivity to be set, which onCreate does, and the application object to
		// be an HMApp.
		Tracker tracker = ((HMApp) Views._mainActivity.getApplication()).getTracker();
		tracker.setScreenName(pScreenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/** Replaces the characters that file systems don't allow in names. */
	static String formatFileName(String pName) {
		// Backslash, slash, colon, star, question mark, double quote, angle brackets and pipe each
		// become an underscore, so a/b:c gives a_b_c.
		return pName.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/** @return the folder of saved models, screenshots and the marker, created when missing */
	File getSaveLoadModelVolumesDir() {
		// mkdirs runs on every call and changes nothing when the folder already exists.
		File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_folder));
		dir.mkdirs();
		return dir;
	}

	int getStillImageOrientation() {
		return _stillImageOrientation;
	}

	/** Rounds the device's orientation to a quarter turn from the landscape screen; 0 without a reading. */
	void saveStillImageOrientation() {
		int orientation = _deviceOrientation;
		// Adding 45 before the integer division rounds to the nearest quarter turn, and then the
		// display rotation, in quarter turns 0..3, is added. Orientation 100 with rotation 1 gives
		// 90 + 90 = 180. Orientation 350 with rotation 0 gives 360, and % 360 makes it 0.
		_stillImageOrientation = orientation == OrientationEventListener.ORIENTATION_UNKNOWN ? 0
				: ((orientation + 45) / 90 * 90 + 90 * getWindowManager().getDefaultDisplay().getRotation()) % 360;
	}

	void showMarkerTopBottomDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.markerDialogTitle);
		dialog.setContentView(R.layout.marker_topbottom_dialog);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View pButton) {
				// The top button puts the marker on top; the other button puts it at the bottom.
				Views._boxPointsView.setMarkerPosition(pButton.getId() == R.id.markerDialogButtonTop ? BoxPointsView.MARKER_ON_TOP
						: BoxPointsView.MARKER_ON_BOTTOM);
				dialog.dismiss();
			}
		};
		dialog.findViewById(R.id.markerDialogButtonTop).setOnClickListener(listener);
		dialog.findViewById(R.id.markerDialogButtonBottom).setOnClickListener(listener);
		dialog.show();
	}

	/** Edits length, width and height of the box, in mm or inches as the user chose. */
	void showEditVolume() {
		View view = getLayoutInflater().inflate(R.layout.edit_volume, null);
		final boolean metric = defaultPreferences().getBoolean(getString(R.string.useMetricUnitsPreferencesKey), true);
		((TextView) view.findViewById(R.id.editVolumeUnitsText)).setText(metric ? R.string.unitsMM : R.string.unitsinch);
		// length along x, height along y and width along z of the model
		final EditText[] fields = { (EditText) view.findViewById(R.id.editVolumeLengthEditText),
				(EditText) view.findViewById(R.id.editVolumeHeightEditText), (EditText) view.findViewById(R.id.editVolumeWidthEditText) };
		// Sizes are in mm, in the same order as the fields.
		float[] size = Views._modelView.getModelSize();
		for (int i = 0; i < 3; i++)
			fields[i].setText(String.format(Locale.US, "%.1f", metric ? size[i] : RulerView.cm2inch(size[i] / 10)));

		new AlertDialog.Builder(this).setTitle(R.string.editVolumeDialogTitle).setView(view)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.editVolumeSaveButtonLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						float[] newSize = new float[3];
						try {
							for (int i = 0; i < 3; i++) {
								float value = Float.parseFloat(fields[i].getText().toString());
								// Entered values are turned back into mm; inches go through
								// inch2cm and are multiplied by ten.
								newSize[i] = metric ? value : RulerView.inch2cm(value) * 10;
							}
						} catch (NumberFormatException e) {
							return;
						}
						GestureView gestureView = Views._gestureView;
						// In vertex-based capture the box is defined by its points, so those are
						// resized; in every other case the model's scale changes.
						if (gestureView._interactionMode == InteractionMode.VERTEX_BASED && gestureView._mode == Mode.CAPTURE)
							Views._boxPointsView.setBoxSizeInCm(newSize[0], newSize[1], newSize[2]);
						else
							resizeModel(newSize);
						GestureView.StatusView.WIDTH.setText(newSize[0]);
						GestureView.StatusView.HEIGHT.setText(newSize[1]);
						GestureView.StatusView.DEPTH.setText(newSize[2]);
						// Both flags mark the size as changed and the model as unsaved.
						gestureView._modelSizeChanged = true;
						Views._modelView._model._saved = false;
					}
				}).show();
	}

	/**
	 * Gives the box that is there the size, as a scale drag does: its place, turn, textures and name
	 * stay, and so does its bottom.
	 */
	private static void resizeModel(float[] pSize) {
		FurnitureModel model = Views._modelView._model;
		// size is the model's unscaled size, so each scale is the wanted length divided by it.
		float[] size = model.getSize();
		float[] scale = model.getLocalScale();
		Node node = model._modelNode;
		float[] nodeTranslation = node.getLocalTranslation();
		// Moves the node up by half the height change so the bottom stays in place: going from a
		// scaled height of 100 to 140 moves it up by 20.
		node.setLocalTranslation(nodeTranslation[0], nodeTranslation[1] + (pSize[1] - scale[1] * size[1]) / 2, nodeTranslation[2]);
		model.setLocalScale(pSize[0] / size[0], pSize[1] / size[1], pSize[2] / size[2]);
		((WireFrameBox) model).setHasDimension(true);
		// The model view recomputes its transform and redraws.
		Views._modelView.updateTransform();
		Views._modelView.requestRender();
	}

	/**
	 * Asks for a name and saves the model in the volumes folder: its size, thumbnail and textures.
	 * 
	 * @param pFileName
	 *            the name to offer, or null for the model's last one
	 * @param pAsk4Texturing
	 *            whether to offer texturing the saved model
	 */
	void saveModelVolume(String pFileName, final boolean pAsk4Texturing) {
		FurnitureModel model = Views._modelView._model;
		View view = getLayoutInflater().inflate(R.layout.save_model_volume, null);
		((ImageView) view.findViewById(R.id.saveFileImage)).setImageBitmap(model._thumbnailBitmap);
		final EditText nameText = (EditText) view.findViewById(R.id.saveFileName);
		nameText.setText(pFileName != null ? pFileName : model._saveFileName);

		new AlertDialog.Builder(this).setView(view).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.menuSaveLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						final String name = nameText.getText().toString().trim();
						// Rejects empty names and names containing any character that
						// formatFileName would replace, instead of changing them silently.
						if (name.length() == 0 || !name.equals(formatFileName(name))) {
							showMessage(getString(R.string.invalidFileNameAlertMessage));
							return;
						}
						final File file = new File(getSaveLoadModelVolumesDir(), name + getString(R.string.modelVolumeFileExtension));
						// A new name is saved at once; an existing file is overwritten only after
						// confirmation.
						if (!file.exists()) {
							saveModelVolume(file, name, pAsk4Texturing);
							return;
						}
						new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.fileAlreadyExistsMessage, name))
								.setNegativeButton(android.R.string.cancel, null)
								.setPositiveButton(R.string.overwriteButtonLabel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface pDialog, int pWhich) {
										saveModelVolume(file, name, pAsk4Texturing);
									}
								}).show();
					}
				}).show();
	}

	private void saveModelVolume(File pFile, String pName, boolean pAsk4Texturing) {
		FurnitureModel model = Views._modelView._model;
		try {
			// The model must be a WireFrameBox to supply its textures. On a write error the model
			// keeps its old name and saved flag.
			writeModelVolume(pFile, Views._modelView.getModelSize(), model._thumbnailBitmap, ((WireFrameBox) model).getTextures());
		} catch (IOException e) {
			showMessage(getString(R.string.accessFailedAlertMessage));
			return;
		}
		// The model is marked saved and named only after the write succeeded.
		model._saved = true;
		model._saveFileName = pName;
		showToast(getString(R.string.modelSavedInFileMessage, pName));
		// Texture mode is offered only when the caller asked for it, and only after a successful
		// save.
		if (pAsk4Texturing) {
			new AlertDialog.Builder(this).setTitle(R.string.startIBRModeLabel).setMessage(R.string.startIBRModeMessage)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface pDialog, int pWhich) {
							Views._gestureView.switch2TextureMode();
						}
					}).show();
		}
	}

	/**
	 * A model file: width, height and depth as floats, then the thumbnail and the count of
	 * textures, each texture as its direction's name and its image. Images are PNGs behind their
	 * length; an empty one stands for none.
	 */
	private static void writeModelVolume(File pFile, float[] pSize, Bitmap pThumbnail, Map<String, Bitmap> pTextures) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pFile)));
		try {
			// Three floats in getModelSize order, as ModelVolume.read expects.
			for (float length : pSize)
				out.writeFloat(length);
			writeImage(out, pThumbnail);
			// A null map is written as count 0, which reads back as no textures.
			out.writeInt(pTextures == null ? 0 : pTextures.size());
			if (pTextures != null) {
				for (Map.Entry<String, Bitmap> texture : pTextures.entrySet()) {
					out.writeUTF(texture.getKey());
					writeImage(out, texture.getValue());
				}
			}
		} finally {
			// Closing flushes the buffered stream, and it runs even when writing failed.
			out.close();
		}
	}

	/** A model file as read: size, thumbnail (or null) and the textures by direction name. */
	private static class ModelVolume {
		float[] _size = new float[3];
		Bitmap _thumbnail;
		Map<String, Bitmap> _textures = new HashMap<String, Bitmap>();

		/** pWithTextures false stops after the thumbnail, which is all that the library list shows */
		static ModelVolume read(File pFile, boolean pWithTextures) throws IOException {
			ModelVolume volume = new ModelVolume();
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(pFile)));
			try {
				for (int i = 0; i < 3; i++)
					volume._size[i] = in.readFloat();
				volume._thumbnail = readImage(in);
				// Without textures the count is not read either, so reading stops right after the
				// thumbnail.
				for (int i = pWithTextures ? in.readInt() : 0; i > 0; i--)
					volume._textures.put(in.readUTF(), readImage(in));
			} finally {
				in.close();
			}
			return volume;
		}

		private static Bitmap readImage(DataInputStream pIn) throws IOException {
			// Reads the int length prefix that writeImage writes; 0 stands for no image.
			byte[] png = new byte[pIn.readInt()];
			pIn.readFully(png);
			// decodeByteArray returns null for data it cannot decode.
			return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
		}
	}

	private static void writeImage(DataOutputStream pOut, Bitmap pImage) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A null bitmap leaves the buffer empty, so only length 0 is written.
		if (pImage != null)
			pImage.compress(Bitmap.CompressFormat.PNG, 100, png);
		pOut.writeInt(png.size());
		png.writeTo(pOut);
	}

	/**
	 * Rewrites the model files of the old format, the size alone, into the new one, once.
	 */
	void convertOldModelFiles() {
		SharedPreferences preferences = defaultPreferences();
		String convertedKey = getString(R.string.oldModelFilesConvertedKey);
		// Runs once per preferences store: the flag is set after the loop even when some files
		// failed, and those are only logged.
		if (preferences.getBoolean(convertedKey, false))
			return;
		String oldExtension = getString(R.string.modelVolumeFileExtensionOld);
		File dir = getSaveLoadModelVolumesDir();
		for (File oldFile : dir.listFiles()) {
			String name = oldFile.getName();
			if (!name.endsWith(oldExtension))
				continue;
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(oldFile)));
				float[] size = new float[3];
				try {
					for (int i = 0; i < 3; i++)
						size[i] = in.readFloat();
				} finally {
					in.close();
				}
				// Swaps the extension: the name plus the old extension becomes the name plus the
				// new extension.
				String newName = name.substring(0, name.length() - oldExtension.length()) + getString(R.string.modelVolumeFileExtension);
				// The old format holds only the size, so no thumbnail and no textures are written.
				writeModelVolume(new File(dir, newName), size, null, null);
				// The old file is deleted only after the new one was written.
				oldFile.delete();
			} catch (IOException e) {
				Logging.log(_LOG_TAG, Log.WARN, "failed converting " + oldFile + ": " + e);
			}
		}
		preferences.edit().putBoolean(convertedKey, true).commit();
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		super.onActivityResult(pRequestCode, pResultCode, pData);
		// Only a successful pick for the place image request that carries data is handled.
		if (pRequestCode != _PICK_PLACE_IMAGE_REQUEST || pResultCode != RESULT_OK || pData == null)
			return;
		Bitmap image;
		try {
			InputStream in = getContentResolver().openInputStream(pData.getData());
			try {
				image = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A stream that cannot be opened or read is treated like an undecodable image.
			image = null;
		}
		if (image == null) {
			showMessage(getString(R.string.accessFailedAlertMessage));
			return;
		}
		// the image is analysed like a still picture of the camera
		GestureView gestureView = Views._gestureView;
		// The place mode now works on this image rather than on the live preview.
		gestureView._placeStillImage = true;
		gestureView._previewMode = false;
		CameraView cameraView = Views._cameraView;
		cameraView.setPlaceImage(image);
		// Without a preview callback, only the camera view gets the image.
		if (cameraView._cameraPreviewCallback != null)
			cameraView._cameraPreviewCallback.loadPlaceImage(image);
	}
}
