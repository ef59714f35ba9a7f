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

    /**
     * Closes dialog 3, applies the loaded stream info, sets showingTrackInfo before opening dialog
     * 2, and finally passes the track URL on.
     */
    public final void run() {
        this.activity.removeDialog(3);
        Radio75020.access$3000(this.activity, this.track, this.streamInfo);
        Radio75020.access$4400(this.activity);
        Radio75020 radio75020 = this.activity;
        radio75020.showingTrackInfo = true;
        radio75020.showDialog(2);
        Radio75020.access$3900(this.activity, this.track.getUrl());
    }
}
