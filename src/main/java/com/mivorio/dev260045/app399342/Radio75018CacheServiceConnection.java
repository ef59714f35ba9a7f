/*
 * Binds the Radio75018 activity to an AudioCacheService. On connect it takes the service from the
 * binder, marks it bound and points it at the activity's own cache file. On disconnect it clears
 * both fields.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75018CacheServiceConnection implements ServiceConnection {
	
    final Radio75018 radio;
    
	Radio75018CacheServiceConnection(Radio75018 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast assumes the binder is a ServiceBinder; any other IBinder throws
        // ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheServiceBound = true;

        // switchCache is called through the field, so it must come after the assignment above.
        radio.audioCacheService.switchCache("Radio75018_cache.dat");
        Radio75018.getDefaultRepeatMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
        // The bound flag is cleared before the cache service is dropped.
        radio.cacheServiceBound = false;

        radio.audioCacheService = null;
        Radio75018.getDefaultRepeatMode();
	}
	
}
