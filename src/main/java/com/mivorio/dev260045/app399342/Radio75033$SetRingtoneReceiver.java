/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of Radio75033.
 * Both actions are matched, but neither leads to any work, so a broadcast never changes the
 * activity.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75033$SetRingtoneReceiver extends BroadcastReceiver {
    public Radio75033$SetRingtoneReceiver(final Radio75033 activity) {
        super();
        this.activity = activity;
    }

    final Radio75033 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET"
                .equals(action)) {
        } else if ("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR"
                .equals(action)) {
        }
    }

}
