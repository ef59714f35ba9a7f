/*
 * On dialog cancel, calls cancel(true) on radio.trackInfoTask, clears the pending item and the
 * task reference, and removes dialog 3. It does nothing when no task is set.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75034CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio75034 radio;

    Radio75034CancelTaskListener(Radio75034 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingTrackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
