/*
 * Receives the loaded metadata for one Radio75019 track and opens the track-info dialog with it.
 */
package com.mivorio.dev260045.app399342;

final class MetadataReceiver implements MetadataListener {
    final AudioItem track;
    final Radio75019 activity;

    MetadataReceiver(Radio75019 radio75019, AudioItem audioItem) {
        this.activity = radio75019;
        this.track = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo result) {
        // Closes dialog 3 first, then fills every info field so the dialog never shows values from
        // an earlier track.
        this.activity.removeDialog(3);
        this.activity.gettingTrackItem = null;
        this.activity.trackInfoTitle = this.track.getTitle();
        // A null result blanks artist, album and year rather than keeping old values. The
        // shoutcast field is always blanked, and scrollY is reset to 0 so the new dialog opens at
        // the top.
        if (result != null) {
            this.activity.trackInfoArtist = result.getArtist();
            this.activity.trackInfoAlbum = result.getAlbum();
            this.activity.trackInfoYear = result.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.infoLoadTask = null;
        this.activity.showDialog(2);
    }
}
