/*
 * Receives the ringtone service's result broadcasts for the radio screen; it tells the
 * RINGTONE_SET and ERROR actions apart but does nothing for either.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75035$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio75035 activity;
    
    public Radio75035$SetRingtoneReceiver(Radio75035 radio75035) {
        super();
        this.activity = radio75035;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
