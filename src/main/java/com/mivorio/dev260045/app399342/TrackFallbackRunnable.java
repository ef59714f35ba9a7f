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
		Radio75018.access$4800(radio);
		// access$4800 and access$5200 run before the fields are set, unlike the metadata path.
		Radio75018.access$5200(radio);
		// Load default metadata information
		radio.trackInfoTitle = item.getTitle();
		// Reset to empty strings so values from a previously shown item cannot carry over.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Create and show the dialog
		Radio75018.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
	
}
