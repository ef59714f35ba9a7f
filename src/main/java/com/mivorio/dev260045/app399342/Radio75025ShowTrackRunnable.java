package com.mivorio.dev260045.app399342;

/** Shows the track info dialog with the loaded stream info. */
/* package */ final class Radio75025ShowTrackRunnable implements Runnable {

	final Radio75025 radio;
	final AudioItem item;
	final StreamInfo result;

	/* package */ Radio75025ShowTrackRunnable(Radio75025 radio,
			AudioItem item, StreamInfo result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown. A toast with the item key follows the
	 * display.
	 */
	public void run() {
		radio.removeDialog(3);
		radio.setTrackInfo(this.item, this.result);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);

		radio.showToast(this.item.getKey());
	}
}
