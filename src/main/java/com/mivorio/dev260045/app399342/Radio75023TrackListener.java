package com.mivorio.dev260045.app399342;

final class Radio75023TrackListener implements TrackLoadListener {
	final Radio75023 radio;
	final AudioItem item;

	Radio75023TrackListener(Radio75023 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void onLoaded(StreamInfo info) {
		this.radio.postTrackMetadata(this.item, info);
	}

	@Override
	public final void onError(String msg, int errorCode) {
		// Only codes -1 and -3 record the message as the failed URL. Every code ends the lookup:
		// the progress dialog closes and the error toast shows.
		switch(errorCode) {
			case -3:
			case -1:
				this.radio.failedUrl = msg;
				break;
			case -2:
			default:
		}
		this.radio.trackInfoTask = null;
		this.radio.pendingItem = null;
		new Radio75023ErrorToast(this.radio).run();
	}
}
