package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/**
 * Cancels loading the track info when the progress dialog is cancelled.
 */
final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
	
	final Radio75018 radio;
	
	CancelTrackLoadListener(Radio75018 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task, the cancel does nothing and dialog 3 is not removed here.
		if (radio.trackInfoTask != null) {
			// Cancel the metadata task
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrack = null;
			radio.removeDialog(3);
		}
	}
	
}
