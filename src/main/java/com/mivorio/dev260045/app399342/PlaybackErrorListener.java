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
		radio.onStreamInfoLoaded(this.item, info);
	}

	/**
	 * Only codes -1 and -3 store the URL in lastBadPageToken. Other codes change nothing.
	 */
	public void onError(String url, int errorCode) {
		final String message = "onError: " + errorCode + " for: " + url;
		switch (errorCode) {
		case -3:
		case -1:
			radio.lastBadPageToken = url;
			break;
		}
	}
}
