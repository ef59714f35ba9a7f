package com.mivorio.dev260045.app399342;

/**
 * Replaces the progress dialog with the track info dialog once the stream
 * info of an item has been loaded.
 */
final class BackgroundTrackLoadRunnable implements Runnable {
	
	final Radio75019 radio;
	final AudioItem item;
	final StreamInfo loadedTrack;
	
	BackgroundTrackLoadRunnable(Radio75019 radio, AudioItem item, StreamInfo loadedTrack) {
		this.radio = radio;
		this.item = item;
		this.loadedTrack = loadedTrack;
	}
	
	@Override
	public final void run() {
		// Dialog 3 goes first. showingTrackInfo is set before showDialog(2), then showToast runs
		// with the item key.
		radio.removeDialog(3);
		radio.applyTrackInfo(item, loadedTrack);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.showToast(item.getKey());
	}
	
}
