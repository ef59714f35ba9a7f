/*
 * Keeps Radio75033's link to the audio cache service: connecting stores the service, sets
 * cacheServiceConnected and selects this screen's cache file; disconnecting clears both.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75033CacheServiceConnection implements ServiceConnection {
    final Radio75033 activity;

    Radio75033CacheServiceConnection(Radio75033 radio75033) {
        this.activity = radio75033;
    }

    /**
     * Each screen switches the shared cache service to its own file, here "Radio75033_cache.dat".
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or this cast throws.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheServiceConnected = true;
        this.activity.audioCacheService.switchCache("Radio75033_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Afterwards audioCacheService is null until the next connect.
        this.activity.cacheServiceConnected = false;
        this.activity.audioCacheService = null;
    }
}
