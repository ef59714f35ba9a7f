package com.mivorio.dev260045.app399342;

/**
 * Receives stream info lookup results for an item.
 */
final class Radio75038ItemLoadCallback implements TrackLoadListener {
	final Radio75038 radio;
	final AudioItem item;

	Radio75038ItemLoadCallback(Radio75038 radio, AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	public final void onLoaded(StreamInfo info) {
		radio.postTrackInfo(item, info);
	}

	public final void onError(String key, int status) {
		// Only statuses -1 and -3 record the key in lastBadHtml. Other statuses keep nothing.
		switch (status) {
			case -1:
			case -3:
				radio.lastBadHtml = key;
				break;
		}
		// The lookup is over: the progress dialog closes and the error toast shows.
		radio.trackInfoTask = null;
		radio.pendingTrackItem = null;
		new Radio75038TrackInfoToastRunnable(radio).run();
	}
}
