package com.mivorio.dev260045.app399342;

import android.widget.Toast;

/**
 * Receives the Shoutcast status of the live stream whose track info Radio75017 asked for.
 */
final class ShoutcastMetadataListener implements TrackLoadListener {

    final Radio75017 radio;
    final AudioItem item;

    ShoutcastMetadataListener(Radio75017 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        radio.showTrackInfo(item, streamInfo);
    }

    /**
     * Codes -3 and -1 record the failing URL in lastHtml, so the page is not asked for again. The
     * progress dialog closes and the error toast shows.
     */
    @Override
    public final void onError(String url, int errorCode) {
        switch (errorCode) {
        case -3:
        case -1:
            radio.lastHtml = url;
            break;
        default:
            break;
        }
        radio.trackInfoLoadTask = null;
        radio.pendingTrackItem = null;
        radio.removeDialog(Radio75017.SHOW_PROGRESS_DIALOG);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
