package com.mivorio.dev260045.app399342;

/**
 * Replaces the progress dialog with the track info dialog once the stream
 * info of an item has been loaded.
 */
final class StreamInfoPoster implements Runnable {
    final Radio75033 activity;
    final AudioItem item;
    final StreamInfo loadedTrack;

    StreamInfoPoster(Radio75033 activity, AudioItem item, StreamInfo loadedTrack) {
        this.activity = activity;
        this.item = item;
        this.loadedTrack = loadedTrack;
    }

    @Override
    public final void run() {
        // Dialog 3 goes first. showingTrackInfo is set before showDialog(2), then the item key is
        // shown in a toast.
        this.activity.removeDialog(3);
        this.activity.setStreamTrackInfo(item, loadedTrack);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.showToast(item.getKey());
    }
}
