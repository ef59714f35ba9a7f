package com.mivorio.dev260045.app399342;

final class Radio75028ShowTrackRunnable implements Runnable {
  final AudioItem item;
  final Radio75028 radio;
  final StreamInfo result;

  Radio75028ShowTrackRunnable(Radio75028 activity, AudioItem audioItem, StreamInfo streamInfo) {
    radio = activity;
    item = audioItem;
    result = streamInfo;
  }

  @Override
  public final void run() {
    // Closes dialog 3 and fills the fields from the result before dialog 2 is shown. The item's
    // key is shown in a toast last.
    radio.removeDialog(3);
    Radio75028.setTrackInfo(radio, item, result);
    Radio75028.resetTrackInfoScrollY(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    String itemId = item.getKey();
    radio.showToast(itemId);
  }
}
