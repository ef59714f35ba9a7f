package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/** Clears the track info flag when a dialog button is clicked. */
/* package */ final class TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Radio75025 radio;

	/* package */ TrackInfoOkListener(Radio75025 radio) {
		this.radio = radio;
	}

	/**
	 * Any button id clears the flag; the id itself is never checked.
	 */
	public void onClick(DialogInterface dialog, int id) {
		radio.showingTrackInfo = false;
	}
}
