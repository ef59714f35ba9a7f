/*
 * Handles the result of a Radio75019 stream-info load for one track.
 */
package com.mivorio.dev260045.app399342;

final class StreamLoadListener implements TrackLoadListener {
    final AudioItem track;
    final Radio75019 activity;

    StreamLoadListener(Radio75019 radio75019, AudioItem audioItem) {
        this.activity = radio75019;
        this.track = audioItem;
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        // On success it hands the track and stream info to postTrackInfo.
        this.activity.postTrackInfo(this.track, streamInfo);
    }

    @Override
    public final void onError(String url, int error) {
        // The progress dialog closes with the error toast.
        this.activity.infoLoadTask = null;
        this.activity.gettingTrackItem = null;
        // Unlike RadioLoadListener, this runs NoItemRunnable directly on whatever thread delivers
        // the error, not through runOnUiThread.
        new NoItemRunnable(this.activity).run();
        // Only codes -3 and -1 record the failing URL in lastHtml.
        switch (error) {
            case -3:
            case -1:
                this.activity.lastHtml = url;
                return;
            default:
                return;
        }
    }
}
