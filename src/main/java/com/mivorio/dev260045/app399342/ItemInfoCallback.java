/*
 * Takes the metadata result for one AudioItem. It removes dialog 3 and clears the pending item,
 * then copies the item's title and description and the artist, album and year into the activity's
 * trackInfo fields. Finally it sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev260045.app399342;

final class ItemInfoCallback implements MetadataListener {
  final AudioItem item;
  final Radio75028 radio;

  ItemInfoCallback(Radio75028 activity, AudioItem audioItem) {
    radio = activity;
    item = audioItem;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo trackInfo) {
    radio.removeDialog(3);
    Radio75028.clearPendingItem(radio);
    String title = item.getTitle();
    radio.trackInfoTitle = title;
    // A null trackInfo sets artist, album and year to empty strings, so values from an earlier
    // item are not kept.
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
    Radio75028.resetTrackInfoScrollY(radio);
    radio.showingTrackInfo = true;
    Radio75028.clearInfoTask(radio);
    radio.showDialog(2);
  }
}
