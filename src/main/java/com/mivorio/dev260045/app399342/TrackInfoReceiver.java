/*
 * Receives the loaded metadata for one Radio75020 track and opens the track-info dialog with it.
 */
package com.mivorio.dev260045.app399342;

final class TrackInfoReceiver implements MetadataListener {
    final AudioItem track;
    final Radio75020 activity;

    TrackInfoReceiver(Radio75020 radio75020, AudioItem audioItem) {
        this.activity = radio75020;
        this.track = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo result) {
        // Closes dialog 3 and clears pendingItem before filling the info fields from the track and
        // the result.
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.infoTitle = this.track.getTitle();
        // A null result blanks artist, album and year. The shoutcast field is always blank, and
        // scrollY is reset to 0 so the dialog opens at the top. loadTask is cleared just before
        // dialog 2 is shown.
        if (result != null) {
            this.activity.infoArtist = result.getArtist();
            this.activity.infoAlbum = result.getAlbum();
            this.activity.infoYear = result.getYear();
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.track.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.loadTask = null;
        this.activity.showDialog(2);
    }
}
