/*
 * Handles the result of a Radio75020 stream-info load for one item.
 */
package com.mivorio.dev260045.app399342;

final class RadioLoadListener implements TrackLoadListener {
    final AudioItem item;
    final Radio75020 activity;

    RadioLoadListener(Radio75020 radio75020, AudioItem audioItem) {
        this.activity = radio75020;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        // On success it hands the item and its stream info to postTrackInfo, which shows the info
        // dialog.
        this.activity.postTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String url, int error) {
        // Any code ends the request with the error toast.
        this.activity.loadTask = null;
        this.activity.pendingItem = null;
        // runOnUiThread runs the error runnable at once if already on the UI thread, and otherwise
        // posts it there.
        this.activity.runOnUiThread(new Radio75020TrackInfoErrorRunnable(this.activity));
        // Only codes -3 and -1 record the failing URL in lastBad7Html.
        switch (error) {
            case -3:
            case -1:
                this.activity.lastBad7Html = url;
                return;
            default:
                return;
        }
    }
}
