/*
 * Cancel listener for a dialog that only clears radio.showingTrackInfo, whatever dialog it is
 * attached to.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75035CancelListener implements DialogInterface.OnCancelListener {
    final Radio75035 radio;

    Radio75035CancelListener(Radio75035 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
