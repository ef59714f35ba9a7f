/*
 * Receives the ringtone service's result broadcasts for the radio activity, registered in onStart
 * and unregistered in onStop. It compares the action with the set and error actions and otherwise
 * does nothing.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75020$SetRingtoneReceiver extends BroadcastReceiver {

  final Radio75020 radio;

  public Radio75020$SetRingtoneReceiver(final Radio75020 _radio) {
    radio = _radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Neither result is shown to the user
    if (!"com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action);
    }
  }

}
