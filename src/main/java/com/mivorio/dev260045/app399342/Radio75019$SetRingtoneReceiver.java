/*
 * Receiver the Radio75019 screen registers in onStart for SetRingtoneService's RINGTONE_SET and
 * ERROR broadcasts and unregisters in onStop; its onReceive only compares the action with those
 * names and leaves the screen unchanged.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75019$SetRingtoneReceiver
        extends BroadcastReceiver
{
    final Radio75019 radio;

    public Radio75019$SetRingtoneReceiver(Radio75019 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action);
        }
    }
}
