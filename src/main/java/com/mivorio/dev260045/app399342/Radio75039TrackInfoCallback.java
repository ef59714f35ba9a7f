/*
 * Fills Radio75039's track info fields from a loaded TrackInfo and the item, then swaps dialog 3
 * for track info dialog 2. A null TrackInfo leaves artist, album and year empty. The Shoutcast
 * field is always cleared and infoScrollY is reset to the top.
 */
package com.mivorio.dev260045.app399342;

/**
 * Invoked when track metadata has been loaded.
 */
final class Radio75039TrackInfoCallback implements MetadataListener {
	final Radio75039 radio;
	final AudioItem item;

	Radio75039TrackInfoCallback(Radio75039 radio, AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadataLoaded(TrackInfo info) {
		radio.removeDialog(3);
		radio.currentTask = null;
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
		radio.infoScrollY = 0;
		radio.showingTrackInfo = true;
		// With currentTask and pendingItem both null, the lookup is over, and the cancel-task
		// listener finds no task to cancel.
		radio.pendingItem = null;
		radio.showDialog(2);
	}
}
