package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class OnCancelResetListener implements DialogInterface.OnCancelListener {

	final Radio75018 radio;
	
	OnCancelResetListener(Radio75018 radio) {
		this.radio = radio;
	}
	
    @Override
    public final void onCancel(DialogInterface dialog) {
    	// Cancelling the dialog clears the flag here, the same as a button press in
    	// OnClickResetListener.
    	radio.showingTrackInfo = false;
    }
    
}
