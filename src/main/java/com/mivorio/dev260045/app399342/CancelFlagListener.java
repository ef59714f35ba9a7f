/*
 * Clears the radio activity's showingTrackInfo flag when a dialog it is registered on is
 * cancelled.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
  final Radio75028 radio;

  CancelFlagListener(Radio75028 activity) {
    radio = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
