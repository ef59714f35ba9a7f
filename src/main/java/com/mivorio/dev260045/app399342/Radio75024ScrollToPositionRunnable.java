package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

/** Restores the saved vertical scroll position of the track info view. */
/* package */ final class Radio75024ScrollToPositionRunnable implements Runnable {

	final Radio75024 radio;
	final ScrollView scrollView;

	/* package */ Radio75024ScrollToPositionRunnable(Radio75024 radio,
			ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	/**
	 * x is always 0, so only the vertical position is restored. trackInfoScrollY is read when the
	 * runnable runs, not when it is built.
	 */
	public void run() {
		this.scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
