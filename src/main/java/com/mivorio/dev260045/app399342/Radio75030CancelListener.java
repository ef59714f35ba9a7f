/*
 * Clears the radio's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75030CancelListener implements DialogInterface.OnCancelListener {
  final Radio75030 radio;

  Radio75030CancelListener(Radio75030 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
