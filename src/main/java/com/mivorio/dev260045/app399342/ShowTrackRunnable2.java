package com.mivorio.dev260045.app399342;

final class ShowTrackRunnable2 implements Runnable {
  final AudioItem item;
  final Radio75028 radio;
  final StreamInfo result;

  ShowTrackRunnable2(Radio75028 activity, AudioItem audioItem, StreamInfo streamInfo) {
    radio = activity;
    item = audioItem;
    result = streamInfo;
  }

  @Override
  public final void run() {
    // Closes dialog 3 and fills the fields from the result before dialog 2 is shown. Details for
    // the item are loaded last.
    radio.removeDialog(3);
    Radio75028.applyTrackInfo(radio, item, result);
    Radio75028.prepareTrackInfoDialog(radio);
    radio.trackInfoShown = true;
    radio.showDialog(2);
    String itemId = item.getId();
    Radio75028.loadTrackInfoFor(radio, itemId);
  }
}
