package com.mivorio.dev260045.app399342;

/**
 * Opens dialog 2 with only the item's title and link; artist, album, year and shoutcast stay
 * empty.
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
    Radio75030.resetTrackInfo(radio);
    Radio75030.updatePlaybackState(radio);
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoLink = item.getLink();
    Radio75030.refreshTrackDisplay(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
