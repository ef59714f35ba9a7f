/*
 * On a click of any dialog button, whatever the which value, sets showingTrackInfo on the held
 * Radio75021 to false.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class ClearLoadingOnClickListener implements DialogInterface.OnClickListener {
    final Radio75021 radio;
    
    ClearLoadingOnClickListener(final Radio75021 radio) {
        this.radio = radio;
    }
    
    public final void onClick(final DialogInterface dialogInterface, final int which) {
      radio.showingTrackInfo = false;
   }
}
