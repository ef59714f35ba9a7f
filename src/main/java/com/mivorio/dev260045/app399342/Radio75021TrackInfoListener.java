/*
 * Receives the result of a metadata load for one item and shows it in Radio75021's track info
 * dialog. It removes dialog 3, copies artist, album and year from the result, takes the title and
 * description from the item, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev260045.app399342;

final class Radio75021TrackInfoListener implements MetadataListener {
    final Radio75021 radio;
    final AudioItem item;
    
    Radio75021TrackInfoListener(final Radio75021 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {

      radio.removeDialog(3);
      radio.gettingTrackInfoItem = null;
      radio.trackInfoTitle = item.getTitle();
      // A null result still opens the dialog. Artist, album and year are then blank, and only the
      // item's title and description are filled.
      if (trackInfo != null) {
         radio.trackInfoArtist = trackInfo.getArtist();
         radio.trackInfoAlbum = trackInfo.getAlbum();
         radio.trackInfoYear = trackInfo.getYear();
      } else {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }

      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.trackInfoLoader = null;
      radio.showDialog(2);
   }
}
