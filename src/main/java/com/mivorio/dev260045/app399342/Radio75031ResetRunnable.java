package com.mivorio.dev260045.app399342;

/**
 * Opens dialog 2 with only the item's title and description; artist, album, year and shoutcast stay
 * empty.
 */
final class Radio75031ResetRunnable implements Runnable {
  final Radio75031 radio;
  final AudioItem item;

  Radio75031ResetRunnable(Radio75031 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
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
