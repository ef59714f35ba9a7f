package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
/* package */ final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio75025 radio;

	/* package */ TrackInfoCancelListener(Radio75025 radio) {
		this.radio = radio;
	}

	/**
	 * Cancelling and clicking a button both clear showingTrackInfo, so either exit resets it.
	 */
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
