/*
 * Shows dialog 2 with track fields taken only from the item. Artist, album, genre and comment are
 * left empty, and the lookup state is cleared first.
 */
package com.mivorio.dev260045.app399342;

final class Radio75022PlayRunnable implements Runnable {
	final Radio75022 radio;
	final AudioItem item;

	Radio75022PlayRunnable(Radio75022 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.gettingTrackInfoItem = null;
		this.radio.trackInfoTask = null;
		this.radio.trackTitle = this.item.getTitle();
		this.radio.trackArtist = "";
		this.radio.trackAlbum = "";
		this.radio.trackGenre = "";
		this.radio.trackComment = "";
		this.radio.trackDescription = this.item.getDescription();
		// Reset so that Radio75022ScrollRunnable scrolls the new dialog to the top instead of an
		// old position.
		this.radio.scrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
