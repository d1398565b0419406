/*
 * Checks the web-view pages the activity shows in dialogs: the tutorial's paging, the start-up
 * info, and the marker PDF that a page's link sends by mail. Each test builds the activity with
 * AppDriver, opens the dialog, and reads the HTML last loaded into its browser through page. The
 * start-up test also writes a model file in the old format and expects Done to convert it. A
 * second activity built with the same flag must then show no new dialog.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/** The tutorial, the start-up info and the marker that their pages send. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	static String page(Dialog pDialog) {
		// Returns the data of the last loadDataWithBaseURL call on the dialog's WebView, so it
		// always reflects the page currently shown.
		return shadowOf((WebView) pDialog.findViewById(R.id.Browser)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void tutorialShowsSevenPagesForFivePointMeasuring() throws Exception {
		AppDriver app = new AppDriver(false);
		app.activity.findViewById(R.id.menuButtonTutorial).performClick();
		app.idle();
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(page(tutorial).contains(app.activity.getString(R.string.TutorialText_Page1)));
		View forward = tutorial.findViewById(R.id.TutorialButton_Forward);
		// Six forward clicks go from page 1 to page 7; after the second click, when i is 1, page 3
		// must be the five-point variant.
		for (int i = 0; i < 6; i++) {
			forward.performClick();
			if (i == 1)
				assertTrue(page(tutorial).contains(app.activity.getString(R.string.TutorialText_Page3fpm)));
		}
		TextView footer = (TextView) tutorial.findViewById(R.id.TutorialText_Footer);
		// The last page shows tutorialFooter5 with 7 of 7 and hides the forward button.
		assertEquals(app.activity.getString(R.string.tutorialFooter5, 7, 7), footer.getText().toString());
		assertEquals(View.GONE, forward.getVisibility());
		tutorial.findViewById(R.id.TutorialButton_Back).performClick();
		// Going back to page 6 switches to tutorialFooter4 with 6 of 7.
		assertEquals(app.activity.getString(R.string.tutorialFooter4, 6, 7), footer.getText().toString());
		forward.performClick();
		tutorial.findViewById(R.id.TutorialButton_Done).performClick();
		assertFalse(tutorial.isShowing());
	}

	@Test
	public void startupInfoIsShownUntilDoneAndConvertsOldModels() throws Exception {
		// With true, the latest dialog after start-up is the info, on page 1 of 3.
		AppDriver app = new AppDriver(true);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		TextView footer = (TextView) info.findViewById(R.id.UpdateInfoText_Footer);
		assertEquals(app.activity.getString(R.string.updateInfoFooter1, 1, 3), footer.getText().toString());
		info.findViewById(R.id.UpdateInfoButton_Forward).performClick();
		info.findViewById(R.id.UpdateInfoButton_Forward).performClick();
		assertTrue(page(info).contains(app.activity.getString(R.string.StartUp_Page3)));

		File dir = app.activity.getSaveLoadModelVolumesDir();
		// The old format is just three floats, written here as 300, 200 and 100 before Done is
		// clicked, since Done runs the conversion.
		DataOutputStream old = new DataOutputStream(new FileOutputStream(new File(dir, "old" + app.activity.getString(R.string.modelVolumeFileExtensionOld))));
		old.writeFloat(300);
		old.writeFloat(200);
		old.writeFloat(100);
		old.close();
		info.findViewById(R.id.UpdateInfoButton_Done).performClick();
		assertFalse(info.isShowing());
		File converted = new File(dir, "old" + app.activity.getString(R.string.modelVolumeFileExtension));
		float[] size = new float[3];
		// The converted file keeps the sizes and has an empty thumbnail and no textures, so
		// imageLengths returns only {0}; the old file must be gone.
		assertArrayEquals(new int[] { 0 }, SaveAndTextureTest.imageLengths(converted, size));
		assertArrayEquals(new float[] { 300, 200, 100 }, size, 0);
		assertFalse(new File(dir, "old" + app.activity.getString(R.string.modelVolumeFileExtensionOld)).exists());

		int shown = ShadowDialog.getShownDialogs().size();
		// A second start must add no shown dialog, so the info appears only until Done.
		new AppDriver(true);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void thePagesLinkMailsTheMarker() throws Exception {
		AppDriver app = new AppDriver(false);
		app.activity.findViewById(R.id.menuButtonTutorial).performClick();
		app.idle();
		Dialog tutorial = ShadowDialog.getLatestDialog();
		// The page calls the JavaScript interface registered as demo; the test calls clickOnMarker
		// on that object directly, as the link would.
		assertTrue(page(tutorial).contains("demo.clickOnMarker()"));
		WebView browser = (WebView) tutorial.findViewById(R.id.Browser);
		((TutorialActivity.JavaScriptInterface) shadowOf(browser).getJavascriptInterface("demo")).clickOnMarker();
		app.idle();

		Intent chooser = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		// The started intent is a chooser that wraps the mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", mail.getType());
		File marker = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		InputStream raw = app.activity.getResources().openRawResource(R.raw.marker_160mm);
		// The attachment is compared byte for byte with the raw marker_160mm resource and must lie
		// in the model directory.
		byte[] pdf = new byte[(int) marker.length()];
		assertEquals(pdf.length, raw.read(pdf));
		assertArrayEquals(pdf, Files.readAllBytes(marker.toPath()));
		assertEquals(app.activity.getSaveLoadModelVolumesDir(), marker.getParentFile());
	}
}
