package com.mivorio.dev260045.app399342;

/**
 * Receives stream info lookup results for an item.
 */
final class ItemLoadCallbackAlt implements TrackLoadListener {
	final Radio75039 radio;
	final AudioItem item;

	ItemLoadCallbackAlt(Radio75039 radio, AudioItem item) {
		super();
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackLoaded(StreamInfo info) {
		Radio75039.postTrackInfoFor(radio, item, info);
	}

	public final void onLoadError(String key, int status) {
		String message = "onError: " + status + " for: " + key;
		// Only statuses -1 and -3 record the key in lastHtml. Every other status is ignored.
		switch (status) {
			case -1:
			case -3:
				radio.lastHtml = key;
				break;
		}
	}
}
