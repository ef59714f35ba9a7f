/*
 * Cancels a running track-info lookup when its dialog is cancelled, and resets the activity's
 * lookup state.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/**
 * Download cancel handling.
 */
final class Radio75022DownloadCancelListener implements DialogInterface.OnCancelListener {

	/** Activity for which we handle the cancel. */
	final Radio75022 radio;

	Radio75022DownloadCancelListener(Radio75022 activity) {
		this.radio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no lookup task exists. Otherwise it interrupts the task, clears the
		// task and pending item, then removes dialog 3.
		if(this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			this.radio.trackInfoTask = null;
			this.radio.gettingTrackInfoItem = null;
			this.radio.removeDialog(3);
		}
	}
}
