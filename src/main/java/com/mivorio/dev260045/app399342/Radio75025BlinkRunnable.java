package com.mivorio.dev260045.app399342;

import android.view.View;

/** Toggles the visibility of the current time view on each run. */
/* package */ final class Radio75025BlinkRunnable implements Runnable {

	final Radio75025 radio;

	/* package */ Radio75025BlinkRunnable(Radio75025 radio) {
		this.radio = radio;
	}

	/**
	 * The flag is read before it flips, so successive runs alternate between shown and hidden.
	 * Nothing happens while the view is null.
	 */
	public void run() {
		if (radio.timeCurrentView != null) {
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
