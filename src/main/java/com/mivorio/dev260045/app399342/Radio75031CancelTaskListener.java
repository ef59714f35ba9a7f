/*
 * Cancelling the dialog it is attached to cancels a running trackInfoTask, clears the pending item
 * and task references, and removes dialog 3.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75031CancelTaskListener implements DialogInterface.OnCancelListener {
  final Radio75031 radio;

  Radio75031CancelTaskListener(Radio75031 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Nothing happens when no task is running.
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.pendingTrackInfoItem = null;
      radio.trackInfoTask = null;
      radio.removeDialog(3);
    }
  }
}
