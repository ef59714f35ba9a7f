/*
 * MetadataCallback.onError posts this through runOnUiThread to close Radio75033's dialog 3 and
 * show the track-info failure toast.
 */
package com.mivorio.dev260045.app399342;

import android.widget.Toast;

final class NoItemPoster implements Runnable {
    final Radio75033 activity;

    NoItemPoster(Radio75033 radio75033) {
        this.activity = radio75033;
    }

    /**
     * Closes dialog 3 and shows a long toast.
     */
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
