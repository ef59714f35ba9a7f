/*
 * Cancelling the dialog it is attached to stops a running infoTask, clears the pending item and
 * task references, and removes dialog 3.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75030CancelTaskListener implements DialogInterface.OnCancelListener {
  final Radio75030 radio;

  Radio75030CancelTaskListener(Radio75030 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Does nothing when no task is pending.
    if (radio.infoTask != null) {
      radio.infoTask.cancel(true);
      radio.gettingInfoItem = null;
      radio.infoTask = null;
      radio.removeDialog(3);
    }
  }
}
