package com.mivorio.dev260045.app399342;

final class Radio75022TrackListener implements TrackLoadListener {
	final Radio75022 radio;
	final AudioItem item;

	Radio75022TrackListener(Radio75022 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}

	@Override
	public final void onLoaded(StreamInfo info) {
		this.radio.showTrackInfoAsync(this.item, info);
	}

	@Override
	public final void onError(String msg, int errorCode) {
		// Only codes -1 and -3 record the message as the failed URL. Code -2 and any other code
		// record nothing. Any code ends the request with the error toast.
		switch(errorCode) {
			case -3:
			case -1:
				this.radio.failedUrl = msg;
				break;
			case -2:
			default:
		}
		this.radio.trackInfoTask = null;
		this.radio.gettingTrackInfoItem = null;
		this.radio.runOnUiThread(new Radio75022ErrorToast(this.radio));
	}
}
