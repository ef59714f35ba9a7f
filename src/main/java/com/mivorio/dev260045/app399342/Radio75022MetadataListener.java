/*
 * Receives loaded metadata for one item and fills the activity's track fields from it. It then
 * ends the lookup and shows dialog 2.
 */
package com.mivorio.dev260045.app399342;

final class Radio75022MetadataListener implements MetadataListener {
	final Radio75022 radio;
	final AudioItem item;

	Radio75022MetadataListener(Radio75022 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		this.radio.removeDialog(3);
		this.radio.gettingTrackInfoItem = null;
		this.radio.trackTitle = this.item.getTitle();
		// A null info leaves artist, album and genre as empty strings. Title and description
		// always come from the item.
		if (info != null) {
			this.radio.trackArtist = info.getArtist();
			this.radio.trackAlbum = info.getAlbum();
			this.radio.trackGenre = info.getGenre();
		} else {
			this.radio.trackArtist = "";
			this.radio.trackAlbum = "";
			this.radio.trackGenre = "";
		}

		this.radio.trackComment = "";
		this.radio.trackDescription = this.item.getDescription();
		this.radio.scrollY = 0;
		this.radio.showingTrackInfo = true;
		// The task is cleared before showDialog(2), and scrollY was set to 0 above so the scroll
		// runnable starts the view at the top.
		this.radio.trackInfoTask = null;
		this.radio.showDialog(2);
	}
}
