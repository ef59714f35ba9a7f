package com.mivorio.dev260045.app399342;

import android.widget.Toast;

/**
 * Shows an error message when track info lookup fails.
 */
final class Radio75039TrackInfoToastRunnable implements Runnable {
	final Radio75039 radio;

	Radio75039TrackInfoToastRunnable(Radio75039 radio) {
		super();
		this.radio = radio;
	}

	public final void run() {
		// Dialog 3 is removed on failure too, as on the success paths.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
