/*
 * Holds a reference to the activity and receives broadcasts for it, but onReceive does nothing
 * with any intent.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75024$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio75024 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
