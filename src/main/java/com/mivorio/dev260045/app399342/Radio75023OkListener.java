/*
 * Clears the activity's trackInfoShown flag when a dialog button wired to this listener is
 * clicked.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75023OkListener implements DialogInterface.OnClickListener {
	final Radio75023 radio;

	Radio75023OkListener(Radio75023 activity) {
		radio = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.trackInfoShown = false;
	}
}
