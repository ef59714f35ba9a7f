/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, such as by back or an outside
 * touch. A plain dismiss does not trigger it.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements DialogInterface.OnCancelListener {
    final Radio75019 activity;

    TrackInfoDismissListener(Radio75019 radio75019) {
        this.activity = radio75019;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
