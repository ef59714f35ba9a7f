/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio75021 screen
 * between onStart and onStop, but changes no screen state for either result.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75021$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio75021 activity;

   public Radio75021$SetRingtoneReceiver(Radio75021 radio75021) {
      super();
      this.activity = radio75021;
   }

   @Override
   public void onReceive(Context context,
         Intent intent) {

      final String action = intent.getAction();
      // the results of both checks are ignored
      if (!"com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action);
      }

   }
}
