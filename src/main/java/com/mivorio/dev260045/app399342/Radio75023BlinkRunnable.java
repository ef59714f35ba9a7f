package com.mivorio.dev260045.app399342;

import android.view.View;


/**
 * Blink handler.
 */
final class Radio75023BlinkRunnable implements Runnable {

	/** Activity for which we do the blink. */
	final Radio75023 radio;

	Radio75023BlinkRunnable(Radio75023 activity) {
		this.radio = activity;
	}

	@Override
	public final void run() {
		// INVISIBLE keeps the view's layout space. The flag flips each run.
		boolean vis = false;
		// With no time view the flag stays unchanged.
		if(this.radio.timeView != null) {
			if(this.radio.blinkVisible) {
				this.radio.timeView.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeView.setVisibility(View.INVISIBLE);
			}

			if(!this.radio.blinkVisible) {
				vis = true;
			}

			this.radio.blinkVisible = vis;
		}
	}
}
