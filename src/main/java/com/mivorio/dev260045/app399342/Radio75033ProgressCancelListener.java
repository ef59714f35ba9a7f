/*
 * Backing out of the progress dialog cancels the info task, drops the task and the pending item,
 * and removes dialog 3.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75033ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio75033 activity;

    Radio75033ProgressCancelListener(Radio75033 radio75033) {
        this.activity = radio75033;
    }

    public final void onCancel(DialogInterface dialog) {
        // If no task is set the cancel is ignored.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
