package com.mivorio.dev260045.app399342;

/**
 * Displays the fallback information for the selected audio item.
 */
final class TrackFallbackRunnable implements Runnable {
	
	final Radio75018 radio;
	final AudioItem item;
	
	TrackFallbackRunnable(Radio75018 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrack = null;
		// pendingTrack and trackInfoTask are cleared before the fields are set, unlike the metadata path.
		radio.trackInfoTask = null;
		// Load default metadata information
		radio.trackInfoTitle = item.getTitle();
		// Reset to empty strings so values from a previously shown item cannot carry over.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Create and show the dialog
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
	
}
