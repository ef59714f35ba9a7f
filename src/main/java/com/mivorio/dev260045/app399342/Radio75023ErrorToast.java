/*
 * Removes dialog 3 and shows a long toast saying track info could not be got;
 * Radio75023TrackListener runs it after a failed lookup.
 */
package com.mivorio.dev260045.app399342;

import android.widget.Toast;

final class Radio75023ErrorToast implements Runnable {
	final Radio75023 radio;

	Radio75023ErrorToast(Radio75023 activity) {
		radio = activity;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
