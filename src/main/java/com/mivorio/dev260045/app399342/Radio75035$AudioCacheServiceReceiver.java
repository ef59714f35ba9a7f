/*
 * A broadcast receiver for the radio screen whose onReceive ignores every intent it receives.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75035$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio75035 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
