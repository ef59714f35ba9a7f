/*
 * Shows dialog 2 for an item whose stream info has loaded. fillStreamTrackInfo fills the track
 * fields, and the scroll position is reset so the dialog opens at the top.
 */
package com.mivorio.dev260045.app399342;

final class Radio75023ItemRunnable implements Runnable {
	final Radio75023 radio;
	final AudioItem item;
	final StreamInfo streamInfo;

	Radio75023ItemRunnable(Radio75023 activity, AudioItem audioItem, StreamInfo info) {
		radio = activity;
		item = audioItem;
		streamInfo = info;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.fillStreamTrackInfo(this.item, this.streamInfo);
		this.radio.scrollY = 0;
		this.radio.trackInfoShown = true;
		this.radio.showDialog(2);
		// A toast with this item's key follows the dialog.
		this.radio.showToast(this.item.getKey());
	}
}
