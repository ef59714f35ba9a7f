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
		// Dialog 3 goes first. showingTrackInfo is set before showDialog(2), then access$3900 runs
		// with the item key.
		radio.removeDialog(3);
		Radio75019.access$3000(radio, item, loadedTrack);
		Radio75019.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Radio75019.access$3900(radio, item.getKey());
	}
	
}
