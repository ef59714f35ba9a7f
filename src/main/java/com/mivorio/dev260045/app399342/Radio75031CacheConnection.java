/*
 * Binds the radio to the cache service. On connect it stores the service, marks the controls
 * visible and switches the service to the Radio75031_cache.dat file; on disconnect it reverses
 * both fields.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75031CacheConnection implements ServiceConnection {
  final Radio75031 radio;

  Radio75031CacheConnection(Radio75031 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder baseBinder) {
    radio.audioCacheService = (AudioCacheService) ((ServiceBinder) baseBinder).getService();
    radio.controlsVisible = true;
    // The cache file is selected again on every connect, since the service is given no file name
    // anywhere else here.
    radio.audioCacheService.switchCache("Radio75031_cache.dat");
    Radio75031.getDefaultRepeatMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.controlsVisible = false;
    // Once the service is null, the cache task skips all of its work, because it checks
    // audioCacheService first.
    radio.audioCacheService = null;
    Radio75031.getDefaultRepeatMode();
  }
}
