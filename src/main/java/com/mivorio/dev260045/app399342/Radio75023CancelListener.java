/*
 * Clears the activity's trackInfoShown flag when the dialog this listener is attached to is
 * cancelled, for example with the back key.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75023CancelListener implements DialogInterface.OnCancelListener {
	final Radio75023 radio;

	Radio75023CancelListener(Radio75023 activity) {
		radio = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.radio.trackInfoShown = false;
	}
}
