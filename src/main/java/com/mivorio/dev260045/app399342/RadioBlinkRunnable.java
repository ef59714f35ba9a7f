/*
 * Blinks the radio screen's current time view: each run shows or hides it according to the shared
 * blinkVisible flag, then flips the flag.
 */
package com.mivorio.dev260045.app399342;

import android.view.View;

/**
 * Toggles the current time view's visibility on each run.
 */
final class RadioBlinkRunnable implements Runnable {
	final Radio75038 radio;

	RadioBlinkRunnable(Radio75038 radio) {
		super();
		this.radio = radio;
	}

	public final void run() {
		// With no view, blinkVisible is left as it is.
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
