/*
 * Sets Radio75039's showingTrackInfo flag to false when the dialog this listener is attached to is
 * canceled, so the flag stops reporting it as shown.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/**
 * Clears the dialog visibility flag when canceled.
 */
final class Radio75039CancelDismissListener implements DialogInterface.OnCancelListener {
	final Radio75039 radio;

	Radio75039CancelDismissListener(Radio75039 radio) {
		super();
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
