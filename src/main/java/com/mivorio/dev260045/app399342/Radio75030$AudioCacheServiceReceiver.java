/*
 * Broadcast receiver holding an activity field; its onReceive takes no action for any intent it
 * receives.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75030$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio75030 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
