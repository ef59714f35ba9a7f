package com.mivorio.dev260045.app399342;

final class Radio75022TrackListener implements TrackLoadListener {
	final Radio75022 radio;
	final AudioItem item;

	Radio75022TrackListener(Radio75022 r, AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void onResult(StreamInfo info) {
		Radio75022.access$3500(this.radio, this.item, info);
	}

	@Override
	public final void onError(String msg, int errorCode) {
		String logMsg = "onError: " + errorCode + " for: " + msg;
		// Only codes -1 and -3 record the message as the failed URL. Code -2 and any other code
		// change nothing.
		switch(errorCode) {
			case -3:
			case -1:
				this.radio.failedUrl = msg;
				return;
			case -2:
			default:
		}
	}
}
