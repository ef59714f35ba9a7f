/*
 * When a dialog this is registered on is cancelled, sets showingTrackInfo on the held Radio75020
 * back to false.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class ResetLoadingOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio75020 radio;
    
    ResetLoadingOnCancelListener(final Radio75020 radio) {
        this.radio = radio;
    }
    
    public final void onCancel(final DialogInterface dialogInterface) {

      radio.showingTrackInfo = false;
   }
}
