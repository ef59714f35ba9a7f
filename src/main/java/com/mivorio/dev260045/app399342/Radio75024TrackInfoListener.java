package com.mivorio.dev260045.app399342;

/** Pushes loaded metadata back to the UI when track info retrieval completes. */
/* package */ final class Radio75024TrackInfoListener implements MetadataListener {

	final Radio75024 radio;
	final AudioItem item;

	/* package */ Radio75024TrackInfoListener(Radio75024 radio,
			AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Title and description always come from the item. A null trackInfo sets artist, album and
	 * year to empty strings rather than null.
	 */
	public void onMetadataLoaded(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = this.item.getTitle();
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// The loader is reset before the dialog is shown.
		radio.infoLoadTask = null;
		radio.showDialog(2);
	}
}
