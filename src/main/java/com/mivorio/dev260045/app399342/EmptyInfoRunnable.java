package com.mivorio.dev260045.app399342;

/**
 * Shows the track-info dialog with no metadata: only title and station are filled.
 */
final class EmptyInfoRunnable implements Runnable {
    final AudioItem track;
    final Radio75020 activity;

    EmptyInfoRunnable(Radio75020 radio75020, AudioItem audioItem) {
        this.activity = radio75020;
        this.track = audioItem;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Radio75020.access$4800(this.activity);
        // Unlike TrackInfoReceiver, this calls access$5200 before filling the fields and sets
        // showingTrackInfo only afterwards.
        Radio75020.access$5200(this.activity);
        this.activity.infoTitle = this.track.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoShoutcast = "";
        this.activity.infoStation = this.track.getStation();
        Radio75020.access$4400(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
