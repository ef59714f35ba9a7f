package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio cache service.
 */
/* package */ final class Radio75025CacheServiceConnection implements ServiceConnection {

	final Radio75025 radio;

	/* package */ Radio75025CacheServiceConnection(Radio75025 radio) {
		this.radio = radio;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// bound is set here on connect and cleared on disconnect.
		radio.bound = true;
		// Switch the cache file to this activity's one
		radio.audioCacheService.switchCache("Radio75025_cache.dat");
		Radio75025.getDefaultRepeatMode();
	}

	/**
	 * The cache service is dropped.
	 */
	public void onServiceDisconnected(ComponentName name) {
		radio.bound = false;
		radio.audioCacheService = null;
		Radio75025.getDefaultRepeatMode();
	}
}
