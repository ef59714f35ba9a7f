/*
 * On dialog cancel, calls cancel(true) on radio.itemTask, clears the pending item and the task
 * reference, and removes dialog 3. It does nothing when no task is set.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75035CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio75035 radio;

    Radio75035CancelTaskListener(Radio75035 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.itemTask != null) {
            radio.itemTask.cancel(true);
            radio.pendingItem = null;
            radio.itemTask = null;
            radio.removeDialog(3);
        }
    }
}
