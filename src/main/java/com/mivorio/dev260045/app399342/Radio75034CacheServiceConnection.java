/*
 * Tracks Radio75034's binding to the audio cache service in cacheService and checkPending, which
 * are set together on connect and reset together on disconnect.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75034CacheServiceConnection implements ServiceConnection {
    final Radio75034 radio;

    Radio75034CacheServiceConnection(Radio75034 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Points the cache at this screen's own file. Disconnecting clears checkPending and drops
        // the cache service.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // The flag is raised before the cache file is switched.
        radio.checkPending = true;
        radio.cacheService.switchCache("Radio75034_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After this, cacheService is null until the service connects again.
        radio.checkPending = false;
        radio.cacheService = null;
    }
}
