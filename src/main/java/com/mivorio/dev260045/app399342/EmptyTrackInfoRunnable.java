package com.mivorio.dev260045.app399342;

/**
 * Shows the track-info dialog with no metadata: only title and station are filled and the rest are
 * blank.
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
        Radio75019.access$4800(this.activity);
        // Unlike MetadataReceiver, this calls access$5200 before filling the fields and sets
        // showingTrackInfo only afterwards.
        Radio75019.access$5200(this.activity);
        this.activity.trackInfoTitle = this.track.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoStation = this.track.getStation();
        Radio75019.access$4400(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
