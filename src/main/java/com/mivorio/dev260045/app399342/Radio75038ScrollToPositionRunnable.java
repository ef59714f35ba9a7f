/*
 * Scrolls the given ScrollView to Radio75038's saved trackInfoScrollY with no horizontal offset.
 * The field is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

/**
 * Restores the track info scroll position.
 */
final class Radio75038ScrollToPositionRunnable implements Runnable {
	final Radio75038 radio;
	final ScrollView scrollView;

	Radio75038ScrollToPositionRunnable(Radio75038 radio, ScrollView scrollView) {
		super();
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
