package com.mivorio.dev260045.app399342;

/**
 * Shows the track-info dialog with no metadata: only title and description are filled.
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
        this.activity.pendingItem = null;
        // Unlike TrackInfoReceiver, this clears loadTask before filling the fields and sets
        // showingTrackInfo only afterwards.
        this.activity.loadTask = null;
        this.activity.infoTitle = this.track.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.track.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
