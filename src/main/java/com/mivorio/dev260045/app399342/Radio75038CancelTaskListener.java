package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/**
 * Cancels the track info task when the progress dialog is canceled.
 */
final class Radio75038CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio75038 radio;

	Radio75038CancelTaskListener(Radio75038 radio) {
		super();
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task, cancelling changes nothing and dialog 3 is not removed here.
		if (radio.trackInfoTask != null) {
			// Passing true allows the running task's thread to be interrupted.
			radio.trackInfoTask.cancel(true);
			radio.pendingTrackItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
