/*
 * For Radio75019, ends a failed track-info lookup: dialog 3 is removed, and a long toast reports
 * the failure.
 */
package com.mivorio.dev260045.app399342;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
    final Radio75019 activity;

    NoItemRunnable(Radio75019 radio75019) {
        this.activity = radio75019;
    }

    /**
     * Closes dialog 3 and shows a long toast.
     */
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
