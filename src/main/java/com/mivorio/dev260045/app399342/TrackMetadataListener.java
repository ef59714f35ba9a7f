package com.mivorio.dev260045.app399342;

/**
 * Shows the file metadata of the asset or file track whose track info Radio75017 asked for.
 */
final class TrackMetadataListener implements MetadataListener {

    final Radio75017 radio;
    final AudioItem item;

    TrackMetadataListener(Radio75017 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * The progress dialog is removed before the fields are filled and the info dialog is shown.
     * A null track leaves empty strings, so every field stays non-null for the dialog.
     */
    @Override
    public final void onMetadataLoaded(TrackInfo track) {
        radio.removeDialog(Radio75017.SHOW_PROGRESS_DIALOG);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        if (track != null) {
            radio.trackInfoArtist = track.getArtist();
            radio.trackInfoAlbum = track.getAlbum();
            radio.trackInfoYear = track.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoadTask = null;
        radio.showDialog(Radio75017.SHOW_TRACK_INFO_DIALOG);
    }
}
