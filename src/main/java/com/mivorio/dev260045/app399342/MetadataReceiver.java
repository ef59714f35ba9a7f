package com.mivorio.dev260045.app399342;

final class MetadataReceiver implements MetadataListener {
    final AudioItem track;
    final Radio75019 activity;

    MetadataReceiver(Radio75019 radio75019, AudioItem audioItem) {
        this.activity = radio75019;
        this.track = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo result) {
        this.activity.removeDialog(3);
        Radio75019.access$4800(this.activity);
        this.activity.trackInfoTitle = this.track.getTitle();
        if (result != null) {
            this.activity.trackInfoArtist = result.getArtist();
            this.activity.trackInfoAlbum = result.getAlbum();
            this.activity.trackInfoYear = result.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoStation = this.track.getStation();
        Radio75019.access$4400(this.activity);
        Radio75019 radio75019 = this.activity;
        // Set before dialog 2 opens. TrackInfoDismissListener and TrackInfoButtonListener clear it
        // again.
        radio75019.showingTrackInfo = true;
        Radio75019.access$5200(radio75019);
        this.activity.showDialog(2);
    }
}
