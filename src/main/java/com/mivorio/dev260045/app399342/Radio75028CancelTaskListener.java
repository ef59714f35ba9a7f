/*
 * Cancelling the dialog stops Radio75028's running info task, clears the task and the pending
 * item, and removes dialog 3.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75028CancelTaskListener implements DialogInterface.OnCancelListener {
  final Radio75028 radio;

  Radio75028CancelTaskListener(Radio75028 activity) {
    radio = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // With no task running, cancelling changes nothing.
    if (radio.infoTask != null) {
      radio.infoTask.cancel(true);
      Radio75028.clearInfoTask(radio);
      Radio75028.clearPendingItem(radio);
      radio.removeDialog(3);
    }
  }
}
