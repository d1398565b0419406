/*
 * Starts the app under Robolectric and checks its first screen: capture preview mode, the capture
 * label and measure help text, and a sliding menu that is open at first and gone after two
 * seconds. After a recreate, GestureView's static set must hold six direction buttons, all made
 * with the new activity.
 */
package de.cynezo.maren.furnishing.client2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsInMeasurePreviewAndClosesTheMenu() throws Exception {
		AppDriver app = new AppDriver(false);
		GestureView gestureView = Views._gestureView;
		assertEquals(GestureView.Mode.CAPTURE, gestureView._mode);
		assertTrue(gestureView._previewMode);
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.textViewCapture).getVisibility());
		assertEquals(app.activity.getString(R.string.helpTextPreviewMeasure), Views._helpTextView.getText().toString());
		View menu = app.activity.findViewById(R.id.sliding_out_view_contents);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The main looper runs delayed tasks only when the test idles it forward.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, menu.getVisibility());

		// made again, as after a turn of the device, the activity's direction buttons are its own
		app.controller.recreate();
		// The set is private and static, hence reflection and get(null).
		Field buttons = GestureView.class.getDeclaredField("_scaleDirectionButtonsSet");
		buttons.setAccessible(true);
		assertEquals(6, ((Set<?>) buttons.get(null)).size());
		for (Object button : (Set<?>) buttons.get(null))
			assertSame(app.controller.get(), ((View) button).getContext());
	}
}
