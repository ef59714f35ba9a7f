/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example with the back key.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75022CancelListener implements DialogInterface.OnCancelListener {
	final Radio75022 radio;

	Radio75022CancelListener(Radio75022 activity) {
		radio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
