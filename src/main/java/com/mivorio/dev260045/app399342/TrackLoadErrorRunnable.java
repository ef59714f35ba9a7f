package com.mivorio.dev260045.app399342;

import android.widget.Toast;

/**
 * Same as Radio75020TrackInfoErrorRunnable: dialog 3 is closed, then a toast shows on the UI thread.
 */
final class TrackLoadErrorRunnable implements Runnable {
    final Radio75021 radio;
    
    TrackLoadErrorRunnable(final Radio75021 radio) {
        this.radio = radio;
    }
    
    public final void run() {

      radio.removeDialog(3);
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
