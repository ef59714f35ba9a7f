package com.mivorio.dev260045.app399342;

/**
 * Passes load results on to Radio75035. On error codes -3 and -1 the returned html is kept in
 * lastHtml. Other codes are ignored.
 */
final class Radio75035TrackListener implements TrackLoadListener {
    final Radio75035 radio;
    final AudioItem item;

    Radio75035TrackListener(Radio75035 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackError(String html, int code) {
        String msg = "onError: " + code + " for: " + html;
        switch (code) {
            case -3:
                radio.lastHtml = html;
                break;
            case -1:
                radio.lastHtml = html;
                break;
        }
    }

    @Override
    public void onTrackLoaded(StreamInfo info) {
        Radio75035.onItemInfoLoaded(radio, item, info);
    }
}
