package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// No GUI interaction at present
public class Radio75039$SetRingtoneReceiver extends BroadcastReceiver {

    // Enclosing instance
    final Radio75039 activity;

    public Radio75039$SetRingtoneReceiver(final Radio75039 outerClass) {
        this.activity = outerClass;
    }

    /**
     * RINGTONE_SET and ERROR are both matched, but neither changes the screen. The activity
     * reference is kept but not read here.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The action tells which message has been posted
        final String intentAction = intent.getAction();

        // Test for different messages

        if ("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {

        } else if ("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(intentAction)) {

        }
    }
}
