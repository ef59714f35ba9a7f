/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity given to its
 * constructor. Both actions are matched by name, and neither branch changes any state or shows
 * anything.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75030$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio75030 activity;

    public Radio75030$SetRingtoneReceiver(Radio75030 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
