/*
 * Tracks Radio75028's binding to the cache service: connect stores the service, sets
 * cacheServiceBound and switches the service to this screen's cache file; disconnect clears both.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75028CacheServiceConnection implements ServiceConnection {
  final Radio75028 radio;

  Radio75028CacheServiceConnection(Radio75028 activity) {
    radio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // The binder must be a ServiceBinder whose service is an AudioCacheService, or a cast throws.
    ServiceBinder serviceBinder = (ServiceBinder)binder;
    radio.audioCacheService = ((AudioCacheService)serviceBinder.getService());
    radio.cacheServiceBound = true;
    radio.audioCacheService.switchCache("Radio75028_cache.dat");
    Radio75028.getDefaultRepeatMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.cacheServiceBound = false;
    radio.audioCacheService = null;
    Radio75028.getDefaultRepeatMode();
  }
}
