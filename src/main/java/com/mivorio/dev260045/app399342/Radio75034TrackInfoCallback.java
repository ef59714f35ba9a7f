package com.mivorio.dev260045.app399342;

/**
 * Fills the track info fields from loaded metadata and shows dialog 2.
 */
final class Radio75034TrackInfoCallback implements MetadataListener {
    final Radio75034 radio;
    final AudioItem item;

    Radio75034TrackInfoCallback(Radio75034 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog. Artist, album and year are left empty, and the
        // title and description come from the item itself.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
    }
}
