package com.mivorio.dev260045.app399342;

import android.view.View;

/**
 * Toggles the visibility of the current time view so that it blinks.
 */
final class VisibilityBlinkRunnable implements Runnable {

	final Radio75018 radio;
	
	VisibilityBlinkRunnable(Radio75018 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// blinkVisible is the blink phase. Each run flips it, so visibility
			// alternates; nothing changes while the view is null.
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
	
}
