package com.mivorio.dev260045.app399342;

/**
 * Fills in and shows the track info dialog for an item.
 */
final class Radio75039ShowTrackRunnable implements Runnable {
	final Radio75039 radio;
	final AudioItem item;
	final StreamInfo info;

	Radio75039ShowTrackRunnable(Radio75039 radio, AudioItem item, StreamInfo info) {
		super();
		this.radio = radio;
		this.item = item;
		this.info = info;
	}

	public final void run() {
		radio.removeDialog(3);
		radio.setTrackInfo(item, info);
		radio.infoScrollY = 0;
		// The flag is set before showDialog(2). The dismiss and cancel listeners clear it again.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.showToast(item.getKey());
	}
}
