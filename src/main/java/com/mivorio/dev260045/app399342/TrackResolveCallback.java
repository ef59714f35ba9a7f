package com.mivorio.dev260045.app399342;

/**
 * Receives the result of loading the stream info of an audio item.
 */
final class TrackResolveCallback implements TrackLoadListener {

	final Radio75018 radio;
	final AudioItem item;
	
	TrackResolveCallback(Radio75018 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(final StreamInfo track) {
		// The loaded stream info is handed straight to postTrackInfo with the item this callback was
		// made for.
		radio.postTrackInfo(item, track);
	}
    
	@Override
	public final void onError(String susbtitutedUrl, int errorCode) {
		switch (errorCode) {
		// Only codes -3 and -1 store the URL in lastBadHtml.
		case -3:
		case -1:
			radio.lastBadHtml = susbtitutedUrl;
			break;
		default:
			break;
		}
		// The progress dialog closes with the error toast.
		radio.trackInfoTask = null;
		radio.pendingTrack = null;
		new Radio75018TrackInfoErrorRunnable(radio).run();
	}
	
}
