/*
 * Receives audio-cache broadcasts for the radio activity but leaves every intent unhandled, so
 * delivery changes no state.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75020$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio75020 radio;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Cache broadcasts need no handling here
  }
}
