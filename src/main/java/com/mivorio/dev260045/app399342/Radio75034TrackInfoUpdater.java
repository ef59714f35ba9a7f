package com.mivorio.dev260045.app399342;

/**
 * Shows dialog 2 with only the item's title and description. Every other track info field is set
 * empty, so no metadata is needed.
 */
final class Radio75034TrackInfoUpdater implements Runnable {
    final Radio75034 radio;
    final AudioItem item;

    Radio75034TrackInfoUpdater(Radio75034 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
