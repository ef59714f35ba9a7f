package com.mivorio.dev260045.app399342;

/**
 * Shows dialog 2 with only the item's title and url. Every other track info field is set empty, so
 * no metadata is needed.
 */
final class Radio75035TrackInfoUpdater implements Runnable {
    final Radio75035 radio;
    final AudioItem item;

    Radio75035TrackInfoUpdater(Radio75035 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio75035.clearTrackInfo(radio);
        Radio75035.hideTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio75035.applyTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
