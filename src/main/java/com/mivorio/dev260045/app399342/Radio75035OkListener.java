/*
 * Click listener that clears radio.showingTrackInfo. The which argument is ignored, so any button
 * does the same.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75035OkListener implements DialogInterface.OnClickListener {
    final Radio75035 radio;

    Radio75035OkListener(Radio75035 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
