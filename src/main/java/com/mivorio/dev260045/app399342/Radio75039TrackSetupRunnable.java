package com.mivorio.dev260045.app399342;

/**
 * Fills in basic track info from the item and shows the track info dialog.
 */
final class Radio75039TrackSetupRunnable implements Runnable {
	final Radio75039 radio;
	final AudioItem item;

	Radio75039TrackSetupRunnable(Radio75039 radio, AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		radio.removeDialog(3);
		radio.currentTask = null;
		// Here the text update runs right after the reset and before the item's title and subtitle
		// are assigned.
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		// Only title and subtitle come from the item. Artist, album and year are always blank on
		// this path.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.infoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
