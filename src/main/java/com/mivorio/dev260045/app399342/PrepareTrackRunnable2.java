package com.mivorio.dev260045.app399342;

final class PrepareTrackRunnable2 implements Runnable {
  final AudioItem item;
  final Radio75028 radio;

  PrepareTrackRunnable2(Radio75028 activity, AudioItem audioItem) {
    radio = activity;
    item = audioItem;
  }

  @Override
  public final void run() {
    // Shows the info dialog with only the title and link. Artist, album, year and shoutcast are
    // blanked because no metadata is available.
    radio.removeDialog(3);
    Radio75028.dismissProgress(radio);
    Radio75028.resetTrackInfo(radio);
    String title = item.getTitle();
    radio.trackInfoTitle = title;
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoLink = item.getLink();
    Radio75028.prepareTrackInfoDialog(radio);
    radio.trackInfoShown = true;
    radio.showDialog(2);
  }
}
