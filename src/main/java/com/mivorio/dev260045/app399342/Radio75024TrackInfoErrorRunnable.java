package com.mivorio.dev260045.app399342;

import android.widget.Toast;

/** Notifies the user that track info could not be loaded. */
/* package */ final class Radio75024TrackInfoErrorRunnable implements Runnable {

	final Radio75024 radio;

	/* package */ Radio75024TrackInfoErrorRunnable(Radio75024 radio) {
		this.radio = radio;
	}

	/**
	 * Removes dialog 3 before the toast, using the activity as the Toast context.
	 */
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
