package com.mivorio.dev260045.app399342;

final class Radio75023ItemRunnable implements Runnable {
	final Radio75023 radio;
	final AudioItem item;
	final StreamInfo streamInfo;

	Radio75023ItemRunnable(Radio75023 r, AudioItem i, StreamInfo info) {
		radio = r;
		item = i;
		streamInfo = info;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		// Stream info is applied after dialog 3 is closed and before dialog 2 is shown.
		Radio75023.access$3000(this.radio, this.item, this.streamInfo);
		Radio75023.access$4400(this.radio);
		this.radio.trackInfoShown = true;
		this.radio.showDialog(2);
		// Runs after the dialog is shown, with this item's id.
		Radio75023.access$3900(this.radio, this.item.getId());
	}
}
