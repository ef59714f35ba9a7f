/*
 * Cancel handler for Radio75021's pending track-info load. It cancels the loader with true, so a
 * running task may be interrupted, then clears the loader and the pending item and removes dialog
 * 3.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75021CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio75021 radio;
    
    Radio75021CancelTaskOnCancelListener(final Radio75021 radio) {
        this.radio = radio;
    }
    
    public final void onCancel(final DialogInterface dialogInterface) {
        // With no loader set it does nothing, so a second cancel has no effect.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.gettingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
