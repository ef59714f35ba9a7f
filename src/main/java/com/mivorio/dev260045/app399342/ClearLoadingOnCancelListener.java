/*
 * When a dialog this is registered on is cancelled, sets showingTrackInfo on the held Radio75021
 * back to false.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class ClearLoadingOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio75021 radio;
    
    ClearLoadingOnCancelListener(final Radio75021 radio) {
        this.radio = radio;
    }
    
    public final void onCancel(final DialogInterface dialogInterface) {
      radio.showingTrackInfo = false;
   }
}
