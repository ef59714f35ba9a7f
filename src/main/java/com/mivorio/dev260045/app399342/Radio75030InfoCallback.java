/*
 * Takes the loaded metadata for one item, closes dialog 3, copies the title, description and
 * metadata fields into the radio, and opens dialog 2 to show them.
 */
package com.mivorio.dev260045.app399342;

final class Radio75030InfoCallback implements MetadataListener {
  final Radio75030 radio;
  final AudioItem item;

  Radio75030InfoCallback(Radio75030 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo metadata) {
    radio.removeDialog(3);
    radio.infoTask = null;
    radio.trackInfoTitle = item.getTitle();
    // A null result still opens dialog 2, with artist, album and year set to empty strings.
    if (metadata != null) {
      radio.trackInfoArtist = metadata.getArtist();
      radio.trackInfoAlbum = metadata.getAlbum();
      radio.trackInfoYear = metadata.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    // The scroll offset restarts at 0 for each newly shown item.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.gettingInfoItem = null;
    radio.showDialog(2);
  }
}
