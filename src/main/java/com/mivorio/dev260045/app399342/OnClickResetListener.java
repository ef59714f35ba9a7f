package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog button is clicked.
 */
final class OnClickResetListener implements DialogInterface.OnClickListener {

	final Radio75018 radio;
	
	OnClickResetListener(Radio75018 radio) {
		this.radio = radio;
	}
    
	@Override
    public final void onClick(DialogInterface dialog, int which) {
    	// Any button clears the flag; which is ignored.
    	radio.showingTrackInfo = false;
    }
    
}
