/*
 * Receives the metadata for one track on Radio75033 and shows it: progress dialog 3 is removed,
 * the pending item and info task are cleared, the track info fields are filled, and dialog 2
 * opens. The title and description come from the track itself, while artist, album and year come
 * from the result.
 */
package com.mivorio.dev260045.app399342;

final class Radio75033InfoCallback implements MetadataListener {
    final AudioItem track;
    final Radio75033 activity;

    Radio75033InfoCallback(Radio75033 radio75033, AudioItem audioItem) {
        this.activity = radio75033;
        this.track = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo result) {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.track.getTitle();
        // A null result blanks artist, album and year instead of failing.
        if (result != null) {
            this.activity.trackInfoArtist = result.getArtist();
            this.activity.trackInfoAlbum = result.getAlbum();
            this.activity.trackInfoYear = result.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getDescription();
        this.activity.trackInfoScrollY = 0;
        // Set before dialog 2 opens. Radio75033InfoCancelListener and InfoOkListener clear it
        // again.
        this.activity.showingTrackInfo = true;
        this.activity.infoTask = null;
        this.activity.showDialog(2);
    }
}
