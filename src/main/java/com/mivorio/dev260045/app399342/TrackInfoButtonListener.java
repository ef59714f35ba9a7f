/*
 * Clears the activity's showingTrackInfo flag when any button of the track-info dialog is pressed.
 * Which button was pressed is ignored.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class TrackInfoButtonListener implements DialogInterface.OnClickListener {
    final Radio75019 activity;

    TrackInfoButtonListener(Radio75019 radio75019) {
        this.activity = radio75019;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
