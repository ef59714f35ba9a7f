package com.mivorio.dev260045.app399342;

/**
 * Shows the track-info dialog with no metadata: only title and description are filled and the rest
 * are blank.
 */
final class EmptyTrackInfoRunnable implements Runnable {
    final AudioItem track;
    final Radio75019 activity;

    EmptyTrackInfoRunnable(Radio75019 radio75019, AudioItem audioItem) {
        this.activity = radio75019;
        this.track = audioItem;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.gettingTrackItem = null;
        // Unlike MetadataReceiver, this clears infoLoadTask before filling the fields and sets
        // showingTrackInfo only afterwards.
        this.activity.infoLoadTask = null;
        this.activity.trackInfoTitle = this.track.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
