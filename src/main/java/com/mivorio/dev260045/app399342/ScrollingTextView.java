/*
 * Makes a TextView behave as if it always has focus, so the scrolling that depends on focus keeps
 * running.
 */
package com.mivorio.dev260045.app399342;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/** A {@code TextView} which autoscrolls regardless of focus */
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context) {
		super(context);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Only gaining focus is passed to the superclass. A loss of focus is dropped, so the view
		// never handles losing it.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}

	/** Always {@code true} to allow autoscrolling */
	@Override
	public boolean isFocused() {
		return true;
	}

}
