package com.mivorio.dev260045.app399342;

/** Forwards loaded stream info to the activity and remembers the URL that failed with error -1 or -3. */
/* package */ final class PlaybackErrorListener implements TrackLoadListener {

	final Radio75024 radio;
	final AudioItem item;

	/* package */ PlaybackErrorListener(Radio75024 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public void onLoaded(StreamInfo info) {
		radio.postTrackMetadata(this.item, info);
	}

	/**
	 * Only codes -1 and -3 store the URL in lastBadPageHtml. Every failure ends the lookup: the
	 * progress dialog closes and the error toast shows.
	 */
	public void onError(String url, int errorCode) {
		switch (errorCode) {
		case -3:
		case -1:
			radio.lastBadPageHtml = url;
			break;
		}
		radio.infoLoadTask = null;
		radio.pendingItem = null;
		new Radio75024TrackInfoErrorRunnable(radio).run();
	}
}
