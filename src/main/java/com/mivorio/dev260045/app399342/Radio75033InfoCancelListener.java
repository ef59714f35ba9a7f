package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75033InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio75033 activity;

    Radio75033InfoCancelListener(Radio75033 radio75033) {
        this.activity = radio75033;
    }

    public final void onCancel(DialogInterface dialog) {
        // Cancelling clears the flag that was set just before dialog 2 opened.
        this.activity.showingTrackInfo = false;
    }
}
