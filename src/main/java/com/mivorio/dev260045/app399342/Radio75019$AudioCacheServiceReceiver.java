/*
 * Broadcast receiver that holds a Radio75019 reference; its onReceive takes no action for any
 * broadcast it gets.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75019$AudioCacheServiceReceiver
        extends BroadcastReceiver
{
    Radio75019 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
