/*
 * Closes dialog 3, fills the Radio75020 info fields from a track and its stream info, and opens
 * dialog 2 scrolled to the top. It then shows the track's URI as a toast.
 */
package com.mivorio.dev260045.app399342;

final class PostTrackInfoRunnable implements Runnable {
    final AudioItem track;
    final StreamInfo streamInfo;
    final Radio75020 activity;

    PostTrackInfoRunnable(Radio75020 radio75020, AudioItem audioItem, StreamInfo streamInfo) {
        this.activity = radio75020;
        this.track = audioItem;
        this.streamInfo = streamInfo;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.track, this.streamInfo);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.showToast(this.track.getUri());
    }
}
