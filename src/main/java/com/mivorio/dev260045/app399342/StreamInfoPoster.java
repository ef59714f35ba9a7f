package com.mivorio.dev260045.app399342;

/**
 * Replaces the progress dialog with the track info dialog once the stream
 * info of an item has been loaded.
 */
final class StreamInfoPoster implements Runnable {
	
	final Radio75033 radio;
	final AudioItem item;
	final StreamInfo loadedTrack;
	
	StreamInfoPoster(Radio75033 radio, AudioItem item, StreamInfo loadedTrack) {
		this.radio = radio;
		this.item = item;
		this.loadedTrack = loadedTrack;
	}
	
	@Override
	public final void run() {
		// Dialog 3 goes first. showingTrackInfo is set before showDialog(2), then the item key is
		// shown in a toast.
		radio.removeDialog(3);
		radio.setStreamTrackInfo(item, loadedTrack);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.showToast(item.getKey());
	}
	
}
