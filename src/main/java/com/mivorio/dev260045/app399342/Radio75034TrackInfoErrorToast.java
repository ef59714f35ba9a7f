/*
 * Runnable that removes dialog 3 and shows a long toast with unable_to_get_track_info. The track
 * listener posts it through runOnUiThread.
 */
package com.mivorio.dev260045.app399342;

import android.widget.Toast;

final class Radio75034TrackInfoErrorToast implements Runnable {
    final Radio75034 radio;

    Radio75034TrackInfoErrorToast(Radio75034 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
