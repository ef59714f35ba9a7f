package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

/**
 * Scrolls the view to the last saved vertical position.
 */
final class ScrollToLastPositionRunnable implements Runnable {
	
	final Radio75017 radio;
	final ScrollView scrollView;
	
	ScrollToLastPositionRunnable(Radio75017 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
    	// Only the vertical offset is restored from trackInfoScrollY; the horizontal position is
    	// always set to 0.
    	scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
}
