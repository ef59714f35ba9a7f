package com.mivorio.dev260045.app399342;

/**
 * Receives the result of loading one track's stream for Radio75033.
 */
final class MetadataCallback implements TrackLoadListener {
    final AudioItem track;
    final Radio75033 activity;

    MetadataCallback(Radio75033 radio75033, AudioItem audioItem) {
        this.activity = radio75033;
        this.track = audioItem;
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        this.activity.showStreamInfo(this.track, streamInfo);
    }

    @Override
    public final void onError(String url, int error) {
        // Only codes -3 and -1 record the failing URL in lastBadHtml. Any code ends the request
        // with the error toast.
        switch (error) {
            case -3:
            case -1:
                this.activity.lastBadHtml = url;
                break;
            default:
                break;
        }
        this.activity.infoTask = null;
        this.activity.pendingItem = null;
        this.activity.runOnUiThread(new NoItemPoster(this.activity));
    }
}
