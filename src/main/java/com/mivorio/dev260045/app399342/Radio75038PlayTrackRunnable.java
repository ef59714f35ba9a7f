package com.mivorio.dev260045.app399342;

/**
 * Fills the track info from the loaded stream info for the item, swaps dialog 3 for dialog 2, then
 * toasts the item's location.
 */
final class Radio75038PlayTrackRunnable implements Runnable {
    final Radio75038 radio;
    final AudioItem item;
    final StreamInfo loadResult;

    Radio75038PlayTrackRunnable(Radio75038 radio, AudioItem item, StreamInfo loadResult) {
        this.radio = radio;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, loadResult);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.showToast(item.getUri());
    }
}
