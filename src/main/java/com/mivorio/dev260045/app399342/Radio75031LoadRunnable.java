package com.mivorio.dev260045.app399342;

/**
 * Shows the loaded stream info in dialog 2, then loads the cache entry for the item's url.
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
    Radio75031.applyTrackInfo(radio, item, result);
    Radio75031.refreshTrackDisplay(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Radio75031.loadTrackCache(radio, item.getUrl());
  }
}
