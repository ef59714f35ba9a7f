package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/**
 * Clears the dialog visibility flag when a dialog button is clicked.
 */
final class Radio75038ClickDismissListener implements DialogInterface.OnClickListener {
	final Radio75038 radio;

	Radio75038ClickDismissListener(Radio75038 radio) {
		super();
		this.radio = radio;
	}

	/**
	 * Every button clears the flag; the which index is ignored.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
