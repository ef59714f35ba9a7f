/*
 * Receives the cache service binding for the Radio75022 activity. On connect it stores the
 * service, sets pendingServiceStart and loads the cache file. On disconnect it clears both the
 * flag and the service reference.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75022CacheServiceConnection implements ServiceConnection {
    final Radio75022 radio;
    
    Radio75022CacheServiceConnection(final Radio75022 radio) {
        this.radio = radio;
    }
    
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder must be a ServiceBinder; any other binder fails this cast with a
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.pendingServiceStart = true;
        radio.audioCacheService.loadCache("Radio75022_cache.dat");
        Radio75022.getDefaultRepeatMode();
    }
    
    public final void onServiceDisconnected(final ComponentName componentName) {
    	
    	radio.pendingServiceStart = false;
        radio.audioCacheService = null;
        Radio75022.getDefaultRepeatMode();
    }
}
