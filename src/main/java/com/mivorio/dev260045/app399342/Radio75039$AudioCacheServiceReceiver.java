/*
 * Holds a reference to the screen and ignores every broadcast it receives, since onReceive has an
 * empty body.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75039$AudioCacheServiceReceiver extends BroadcastReceiver {

    // Enclosing instance
    Radio75039 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // No action involved
    }
}
