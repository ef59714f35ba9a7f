package com.mivorio.dev260045.app399342;

final class ItemCallback implements TrackLoadListener {
  final AudioItem item;
  final Radio75028 radio;

  ItemCallback(Radio75028 activity, AudioItem audioItem) {
    radio = activity;
    item = audioItem;
  }

  @Override
  public final void onError(String itemId, int reason) {
    // Only reasons -3 and -1 record the item id in lastBadHtml. Any reason ends the request with
    // the error toast.
    switch (reason) {
      case -3:
      case -1:
        radio.lastBadHtml = itemId;
        break;
      default:
        break;
    }
    radio.infoTask = null;
    radio.pendingItem = null;
    radio.runOnUiThread(new Radio75028TrackInfoErrorRunnable(radio));
  }

  @Override
  public final void onLoaded(StreamInfo result) {
    // A successful result is passed on together with the item this callback was created for.
    Radio75028.callShowTrackInfo(radio, item, result);
  }
}
