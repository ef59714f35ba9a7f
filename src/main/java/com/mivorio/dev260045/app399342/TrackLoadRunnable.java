package com.mivorio.dev260045.app399342;

/**
 * Replaces the progress dialog with the track info dialog once the stream
 * info of an item has been loaded.
 */
final class TrackLoadRunnable implements Runnable {
	
	final Radio75018 radio;
	final AudioItem item;
	final StreamInfo loadedTrack;
	
	TrackLoadRunnable(Radio75018 radio, AudioItem item, StreamInfo loadedTrack) {
		this.radio = radio;
		this.item = item;
		this.loadedTrack = loadedTrack;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set before showDialog,
		// so it is already true when the dialog appears.
		radio.removeDialog(3);
		radio.showStreamInfo(item, loadedTrack);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.showToast(item.getKey());
	}
	
}
