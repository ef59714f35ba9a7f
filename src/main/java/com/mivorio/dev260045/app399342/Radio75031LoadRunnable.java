package com.mivorio.dev260045.app399342;

/**
 * Shows the loaded stream info in dialog 2, then shows the item's url in a toast.
 */
final class Radio75031LoadRunnable implements Runnable {
  final Radio75031 radio;
  final AudioItem item;
  final StreamInfo result;

  Radio75031LoadRunnable(Radio75031 radio, AudioItem item, StreamInfo result) {
    this.radio = radio;
    this.item = item;
    this.result = result;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Radio75031.applyStreamInfo(radio, item, result);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    radio.showToast(item.getUri());
  }
}
