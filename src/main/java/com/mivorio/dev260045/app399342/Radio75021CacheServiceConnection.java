/*
 * Keeps Radio75021's audioCacheService field in step with the service binding. On connect it
 * stores the bound service, sets pendingServiceStart and loads the cache file. On disconnect it
 * clears both.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75021CacheServiceConnection implements ServiceConnection {
    final Radio75021 radio;
    
    Radio75021CacheServiceConnection(final Radio75021 radio) {
        this.radio = radio;
    }
    
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder must be the ServiceBinder the service returns from binding; any other binder
        // class throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.pendingServiceStart = true;
        radio.audioCacheService.loadCache("Radio75021_cache.dat");
        Radio75021.getDefaultRepeatMode();
    }
    
    public final void onServiceDisconnected(final ComponentName componentName) {
    	
    	radio.pendingServiceStart = false;
        radio.audioCacheService = null;
        Radio75021.getDefaultRepeatMode();
    }
}
