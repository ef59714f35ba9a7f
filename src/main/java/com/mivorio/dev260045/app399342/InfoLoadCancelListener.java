/*
 * Cancels a pending track-info load in Radio75019 when its dialog is cancelled.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class InfoLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio75019 activity;

    InfoLoadCancelListener(Radio75019 radio75019) {
        this.activity = radio75019;
    }

    public final void onCancel(DialogInterface dialog) {
        // Acts only while a load is pending. It cancels the task, forgets the requested track and
        // closes dialog 3 so no result is shown afterward.
        if (this.activity.infoLoadTask != null) {
            this.activity.infoLoadTask.cancel(true);
            this.activity.infoLoadTask = null;
            this.activity.gettingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }
}
