package com.mivorio.dev260045.app399342;

import android.widget.Toast;

/**
 * Removes the progress dialog and tells the user that the track info could not be loaded.
 */
final class Radio75018TrackInfoErrorRunnable implements Runnable {
	
	final Radio75018 radio;
	
	Radio75018TrackInfoErrorRunnable(Radio75018 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
    	// Only the dialog is removed; showingTrackInfo keeps whatever value it had.
    	Toast.makeText(radio, 
    			R.string.unable_to_get_track_info, 
    			Toast.LENGTH_LONG)
    		.show();
	}
	
}
