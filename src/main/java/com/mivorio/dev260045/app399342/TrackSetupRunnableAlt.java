package com.mivorio.dev260045.app399342;

/**
 * Fills in basic track info from the item and shows the track info dialog.
 */
final class TrackSetupRunnableAlt implements Runnable {
	final Radio75039 radio;
	final AudioItem item;

	TrackSetupRunnableAlt(Radio75039 radio, AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		radio.removeDialog(3);
		Radio75039.resetTrackInfo(radio);
		// Here the text update runs right after the reset and before the item's title and subtitle
		// are assigned.
		Radio75039.updateTrackInfoText(radio);
		radio.trackInfoTitle = item.getTitle();
		// Only title and subtitle come from the item. Artist, album and year are always blank on
		// this path.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoSubtitle = item.getSubtitle();
		Radio75039.prepareTrackInfo(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
