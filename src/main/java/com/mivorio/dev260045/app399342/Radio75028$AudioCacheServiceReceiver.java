/*
 * Broadcast receiver that ignores its context and intent: onReceive only calls
 * Radio75028.usesAudioCache, which returns false, and drops the result.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75028$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio75028 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio75028.usesAudioCache();
    }
}
