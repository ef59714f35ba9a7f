package com.mivorio.dev260045.app399342;

final class Radio75022PlayRunnable implements Runnable {
	final Radio75022 radio;
	final AudioItem item;

	Radio75022PlayRunnable(Radio75022 r, AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void run() {
		// Used when no metadata is read: only the title and description come from the item, and
		// the other fields are emptied.
		this.radio.removeDialog(3);
		Radio75022.access$4800(this.radio);
		Radio75022.access$5200(this.radio);
		this.radio.trackTitle = this.item.getTitle();
		this.radio.trackArtist = "";
		this.radio.trackAlbum = "";
		this.radio.trackGenre = "";
		this.radio.trackComment = "";
		this.radio.trackDescription = this.item.getDescription();
		Radio75022.access$4400(this.radio);
		// Set before showDialog(2). The OK and cancel listeners reset it to false.
		this.radio.trackInfoShown = true;
		this.radio.showDialog(2);
	}
}
