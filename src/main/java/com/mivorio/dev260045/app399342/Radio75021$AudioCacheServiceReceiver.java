/*
 * Receiver for cache broadcasts whose onReceive does nothing, so every intent it gets is dropped
 * without touching the activity.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75021$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio75021 activity;

   @Override
   public void onReceive(Context context,
         Intent intent) {

      // cache broadcasts are not handled here

   }
}
