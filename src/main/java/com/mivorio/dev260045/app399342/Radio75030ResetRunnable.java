package com.mivorio.dev260045.app399342;

/**
 * Opens dialog 2 with only the item's title and description; artist, album, year and shoutcast
 * stay empty.
 */
final class Radio75030ResetRunnable implements Runnable {
  final Radio75030 radio;
  final AudioItem item;

  Radio75030ResetRunnable(Radio75030 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.infoTask = null;
    radio.gettingInfoItem = null;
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
