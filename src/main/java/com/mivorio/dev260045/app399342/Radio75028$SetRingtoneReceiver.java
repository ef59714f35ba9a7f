/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while Radio75028 is started.
 * onReceive only compares the action string and discards the result, so neither broadcast changes
 * any state or view.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75028$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio75028 activity;

    public Radio75028$SetRingtoneReceiver(Radio75028 radio75028) {
        super();
        activity = radio75028;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action);
        }
    }
}
