/*
 * A TextView subclass that adds no behaviour, with one constructor for code and one for layout
 * inflation.
 */
package de.cynezo.maren.furnishing.client2.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The line of help text that tells the user what to do next. */
public class HelpTextView extends TextView {

	public HelpTextView(Context pContext) {
		super(pContext);
	}

	public HelpTextView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}
}
