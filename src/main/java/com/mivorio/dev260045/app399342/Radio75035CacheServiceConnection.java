/*
 * Tracks the cache service binding in radio.cacheService and radio.resumePending.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75035CacheServiceConnection implements ServiceConnection {
    final Radio75035 radio;

    Radio75035CacheServiceConnection(Radio75035 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Points the cache at this screen's own file. Disconnecting clears resumePending and
        // drops the cache service.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        // The flag is set before switchCache, so it is already true while the cache file is being
        // switched.
        radio.resumePending = true;
        radio.cacheService.switchCache("Radio75035_cache.dat");
        Radio75035.getDefaultRepeatMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Both fields are reset on disconnect.
        radio.resumePending = false;
        radio.cacheService = null;
        Radio75035.getDefaultRepeatMode();
    }
}
