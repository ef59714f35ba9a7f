/*
 * Restores a ScrollView to the vertical offset kept in the radio's trackInfoScrollY field when
 * run.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

/**
 * Scrolls the view to the stored vertical position.
 */
final class ScrollToSavedPositionRunnable implements Runnable {

	final Radio75018 radio;
	final ScrollView scrollView;
	
	ScrollToSavedPositionRunnable(Radio75018 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
    	// Reads the field when run, not when constructed.
    	scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
}
