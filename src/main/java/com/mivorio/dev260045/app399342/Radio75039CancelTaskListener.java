package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/**
 * Cancels the track info task when the progress dialog is canceled.
 */
final class Radio75039CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio75039 radio;

	Radio75039CancelTaskListener(Radio75039 radio) {
		super();
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task, cancelling changes nothing and dialog 3 is not removed here.
		if (radio.currentTask != null) {
			// Passing true allows the running task's thread to be interrupted.
			radio.currentTask.cancel(true);
			radio.pendingItem = null;
			radio.currentTask = null;
			radio.removeDialog(3);
		}
	}
}
