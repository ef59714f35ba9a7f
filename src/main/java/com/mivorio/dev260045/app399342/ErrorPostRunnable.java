package com.mivorio.dev260045.app399342;

/**
 * Shows the track info dialog with the title and description only, when the asset can't be
 * opened.
 */
/* package */ final class ErrorPostRunnable implements Runnable {

	final Radio75025 radio;
	final AudioItem item;

	/* package */ ErrorPostRunnable(Radio75025 radio,
			AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Only title and description are known here. The other fields are cleared so an earlier
	 * track's values never appear.
	 */
	public void run() {
		radio.removeDialog(3);
		radio.pendingTrack = null;
		radio.currentTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
