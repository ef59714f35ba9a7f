/*
 * Removes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.mivorio.dev260045.app399342;

import android.widget.Toast;

final class Radio75020TrackInfoErrorRunnable implements Runnable {
    final Radio75020 radio;
    
    Radio75020TrackInfoErrorRunnable(final Radio75020 radio) {
        this.radio = radio;
    }
    
    public final void run() {

      radio.removeDialog(3);
      // The activity itself is the Context the toast needs.
      Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
