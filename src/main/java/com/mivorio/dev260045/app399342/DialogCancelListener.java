package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
/* package */ final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final Radio75024 radio;

	/* package */ DialogCancelListener(Radio75024 radio) {
		this.radio = radio;
	}

	/**
	 * Cancelling and clicking a button both clear showingTrackInfo, so either exit resets it.
	 */
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
