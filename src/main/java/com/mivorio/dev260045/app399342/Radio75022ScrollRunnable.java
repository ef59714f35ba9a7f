/*
 * Scrolls the given ScrollView to the activity's saved scrollY, with x held at 0; the track-info
 * runnables set scrollY to 0 before showing dialog 2.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

final class Radio75022ScrollRunnable implements Runnable {
	final Radio75022 radio;
	final ScrollView scrollView;

	Radio75022ScrollRunnable(Radio75022 activity, ScrollView view) {
		radio = activity;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, this.radio.scrollY);
	}
}
