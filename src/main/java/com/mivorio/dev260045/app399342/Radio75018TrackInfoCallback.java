package com.mivorio.dev260045.app399342;

/**
 * Displays the metadata information for the selected audio item.
 */
final class Radio75018TrackInfoCallback implements MetadataListener {
	
	final Radio75018 radio;
	final AudioItem item;
	
	Radio75018TrackInfoCallback(Radio75018 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(final TrackInfo track) {
		radio.removeDialog(3);
		// Dialog 3 is removed before the fields are filled and dialog 2 is shown.
		radio.pendingTrack = null;
		// Load the metadata information if it is available
		radio.trackInfoTitle = item.getTitle();
		// A null track leaves empty strings rather than null, so every field stays non-null for
		// the dialog.
		if (track != null) {
			radio.trackInfoArtist = track.getArtist();
			radio.trackInfoAlbum = track.getAlbum();
			radio.trackInfoYear = track.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Create and show the dialog
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// showingTrackInfo is set and trackInfoTask is cleared before showDialog(2).
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
	
}
