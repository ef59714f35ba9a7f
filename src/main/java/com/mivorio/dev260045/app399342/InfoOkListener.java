/*
 * Clears the activity's showingTrackInfo flag when the dialog is clicked, whatever button the
 * which argument names.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {
    final Radio75033 activity;

    InfoOkListener(Radio75033 radio75033) {
        this.activity = radio75033;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
