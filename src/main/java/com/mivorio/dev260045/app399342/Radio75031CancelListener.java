/*
 * Resets the radio's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75031CancelListener implements DialogInterface.OnCancelListener {
  final Radio75031 radio;

  Radio75031CancelListener(Radio75031 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
