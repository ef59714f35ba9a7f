/*
 * Tracks the binding to the audio cache service. On connect it stores the service, marks it bound
 * and switches it to the activity's cache file. On disconnect it drops the service.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75023CacheConnection implements ServiceConnection {
	final Radio75023 radio;

	Radio75023CacheConnection(Radio75023 activity) {
		radio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder whose getService returns an AudioCacheService;
		// anything else throws ClassCastException here.
		this.radio.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
		this.radio.cacheServiceBound = true;
		// Runs only after the field is set and the bound flag raised.
		this.radio.cacheService.switchCache("Radio75023_cache.dat");
		Radio75023.getDefaultRepeatMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The bound flag is cleared and the cache service is dropped.
		this.radio.cacheServiceBound = false;
		this.radio.cacheService = null;
		Radio75023.getDefaultRepeatMode();
	}
}
