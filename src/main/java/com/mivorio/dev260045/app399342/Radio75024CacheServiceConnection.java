package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio cache service.
 */
/* package */ final class Radio75024CacheServiceConnection implements ServiceConnection {

	final Radio75024 radio;

	/* package */ Radio75024CacheServiceConnection(Radio75024 radio) {
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// pendingRefresh is set here on connect and cleared on disconnect.
		radio.pendingRefresh = true;
		// Switch the cache file to this activity's one
		radio.cacheService.switchCache("Radio75024_cache.dat");
		Radio75024.getDefaultRepeatMode();
	}

	/**
	 * The cache service is dropped.
	 */
	public void onServiceDisconnected(ComponentName name) {
		radio.pendingRefresh = false;
		radio.cacheService = null;
		Radio75024.getDefaultRepeatMode();
	}
}
