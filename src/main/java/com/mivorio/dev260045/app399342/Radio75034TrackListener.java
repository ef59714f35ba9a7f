package com.mivorio.dev260045.app399342;

/**
 * Passes load results on to Radio75034. On error codes -3 and -1 the returned html is kept in
 * lastHtml. Other codes keep nothing. Any error ends the request with the error toast.
 */
final class Radio75034TrackListener implements TrackLoadListener {
    final Radio75034 radio;
    final AudioItem item;

    Radio75034TrackListener(Radio75034 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onError(String html, int code) {
        switch (code) {
            case -3:
                radio.lastHtml = html;
                break;
            case -1:
                radio.lastHtml = html;
                break;
        }
        radio.trackInfoTask = null;
        radio.pendingTrackInfoItem = null;
        radio.runOnUiThread(new Radio75034TrackInfoErrorToast(radio));
    }

    @Override
    public void onLoaded(StreamInfo info) {
        radio.showMetadata(item, info);
    }
}
