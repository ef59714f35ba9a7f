package com.mivorio.dev260045.app399342;

final class Radio75028PrepareTrackRunnable implements Runnable {
  final AudioItem item;
  final Radio75028 radio;

  Radio75028PrepareTrackRunnable(Radio75028 activity, AudioItem audioItem) {
    radio = activity;
    item = audioItem;
  }

  @Override
  public final void run() {
    // Shows the info dialog with only the title and description. Artist, album, year and
    // shoutcast are blanked because no metadata is available.
    radio.removeDialog(3);
    Radio75028.clearPendingItem(radio);
    Radio75028.clearInfoTask(radio);
    String title = item.getTitle();
    radio.trackInfoTitle = title;
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    Radio75028.resetTrackInfoScrollY(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
