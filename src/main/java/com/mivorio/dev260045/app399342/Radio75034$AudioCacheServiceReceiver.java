/*
 * Receives broadcasts but does nothing with them, because onReceive has an empty body; the
 * activity field is not read here.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the audio cache service.
 */
public class Radio75034$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio75034 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
