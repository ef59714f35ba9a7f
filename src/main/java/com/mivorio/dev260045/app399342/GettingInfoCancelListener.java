package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/** Cancels any outstanding track info lookup when the user dismisses the dialog. */
/* package */ final class GettingInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio75025 radio;

	/* package */ GettingInfoCancelListener(Radio75025 radio) {
		this.radio = radio;
	}

	/**
	 * Does nothing when no lookup task exists. cancel(true) may interrupt the running thread, and
	 * the dialog is removed afterwards.
	 */
	public void onCancel(DialogInterface dialog) {
		if (radio.currentTask != null) {
			radio.currentTask.cancel(true);
			radio.currentTask = null;
			radio.pendingTrack = null;
			radio.removeDialog(3);
		}
	}
}
