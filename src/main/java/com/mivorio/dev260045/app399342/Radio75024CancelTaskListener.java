package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/** Cancels any outstanding track info lookup when the user dismisses the dialog. */
/* package */ final class Radio75024CancelTaskListener implements DialogInterface.OnCancelListener {

	final Radio75024 radio;

	/* package */ Radio75024CancelTaskListener(Radio75024 radio) {
		this.radio = radio;
	}

	/**
	 * Does nothing when no lookup task exists. cancel(true) may interrupt the running thread, and
	 * the dialog is removed afterwards.
	 */
	public void onCancel(DialogInterface dialog) {
		if (radio.infoLoadTask != null) {
			radio.infoLoadTask.cancel(true);
			radio.infoLoadTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
