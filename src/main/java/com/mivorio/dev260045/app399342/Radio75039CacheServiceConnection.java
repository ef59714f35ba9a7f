/*
 * Keeps Radio75039's cacheService and autoStart in step with the cache service binding. On connect
 * it stores the service, sets autoStart and switches the service to the Radio75039_cache.dat file.
 * On disconnect it clears both fields.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles audio cache service connection.
 */
final class Radio75039CacheServiceConnection implements ServiceConnection {
	final Radio75039 radio;

	Radio75039CacheServiceConnection(Radio75039 radio) {
		super();
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast expects the binder to be a ServiceBinder holding an AudioCacheService; any
		// other binder throws ClassCastException.
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.autoStart = true;
		radio.cacheService.switchCache("Radio75039_cache.dat");
		Radio75039.getDefaultRepeatMode();
	}

	public final void onServiceDisconnected(ComponentName name) {
		radio.autoStart = false;
		radio.cacheService = null;
		Radio75039.getDefaultRepeatMode();
	}
}
