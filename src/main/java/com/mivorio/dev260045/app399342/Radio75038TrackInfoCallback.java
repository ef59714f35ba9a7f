/*
 * Fills Radio75038's track info fields from a loaded TrackInfo and the item, then swaps dialog 3
 * for track info dialog 2. A null TrackInfo leaves artist, album and year empty. The Shoutcast
 * field is always cleared and the scroll is reset to the top.
 */
package com.mivorio.dev260045.app399342;

/**
 * Invoked when track metadata has been loaded.
 */
final class Radio75038TrackInfoCallback implements MetadataListener {
	final Radio75038 radio;
	final AudioItem item;

	Radio75038TrackInfoCallback(Radio75038 radio, AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadataLoaded(TrackInfo info) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// With trackInfoTask and pendingTrackItem both null, the lookup is over, and the
		// cancel-task listener finds no task to cancel.
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
