/*
 * Clears the activity's showingTrackInfo flag when a dialog button wired to this listener is
 * clicked.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75022OkListener implements DialogInterface.OnClickListener {
	final Radio75022 radio;

	Radio75022OkListener(Radio75022 activity) {
		radio = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
