package com.mivorio.dev260045.app399342;

final class Radio75030ShowTrackRunnable implements Runnable {
  final AudioItem item;
  final Radio75030 radio;
  final StreamInfo result;

  Radio75030ShowTrackRunnable(Radio75030 activity, AudioItem audioItem, StreamInfo streamInfo) {
    radio = activity;
    item = audioItem;
    result = streamInfo;
  }

  @Override
  public final void run() {
    // Closes dialog 3 and fills the fields from the result before dialog 2 is shown. The item's
    // key is shown in a toast last.
    radio.removeDialog(3);
    radio.setTrackInfo(item, result);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    String itemId = item.getKey();
    radio.showToast(itemId);
  }
}
