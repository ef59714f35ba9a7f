/*
 * Shows Radio75038's track info dialog 2 with only the item's title and description, after
 * removing dialog 3 and clearing the lookup task and pending item. Artist, album, year and
 * Shoutcast are left empty, and the scroll is reset to the top.
 */
package com.mivorio.dev260045.app399342;

/**
 * Fills in basic track info from the item and shows the track info dialog.
 */
final class Radio75038TrackSetupRunnable implements Runnable {
	final Radio75038 radio;
	final AudioItem item;

	Radio75038TrackSetupRunnable(Radio75038 radio, AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.pendingTrackItem = null;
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
