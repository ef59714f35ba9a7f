package com.mivorio.dev260045.app399342;

import android.view.View;

/** Toggles the visibility of the current time view on each run. */
/* package */ final class Radio75024BlinkRunnable implements Runnable {

	final Radio75024 radio;

	/* package */ Radio75024BlinkRunnable(Radio75024 radio) {
		this.radio = radio;
	}

	/**
	 * The flag is read before it flips, so runs alternate between shown and hidden. Nothing
	 * happens while the view is null.
	 */
	public void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
