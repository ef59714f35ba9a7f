/*
 * Tracks the cache service connection for a Radio75019 activity. On connect it stores the service,
 * marks it ready and points it at this activity's own cache file. On disconnect it clears both the
 * flag and the reference, so callers must check for null.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Radio75019 activity;

    CacheConnection(Radio75019 radio75019) {
        this.activity = radio75019;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.serviceReady = true;
        this.activity.audioCacheService.switchCache("Radio75019_cache.dat");
        Radio75019.getDefaultRepeatMode();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceReady = false;
        this.activity.audioCacheService = null;
        Radio75019.getDefaultRepeatMode();
    }
}
