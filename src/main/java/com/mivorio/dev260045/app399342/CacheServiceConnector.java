/*
 * Tracks the cache service connection for a Radio75020 activity. On connect it stores the service,
 * marks it connected and switches the service to this activity's own cache file. On disconnect it
 * clears both the flag and the reference, so users must check for null.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnector implements ServiceConnection {
    final Radio75020 activity;

    CacheServiceConnector(Radio75020 radio75020) {
        this.activity = radio75020;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.serviceConnected = true;
        this.activity.cacheService.switchCache("Radio75020_cache.dat");
        this.activity.getRepeatMode();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceConnected = false;
        this.activity.cacheService = null;
        this.activity.getRepeatMode();
    }
}
