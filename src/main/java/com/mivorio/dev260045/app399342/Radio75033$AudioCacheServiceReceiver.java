/*
 * A broadcast receiver that keeps a reference to the Radio75033 activity and does nothing with any
 * broadcast it receives.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75033$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio75033 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
