/*
 * Tracks the radio screen's binding to the audio cache service. On connect it unwraps the binder,
 * marks a refresh as pending and switches to the screen's own cache file. On disconnect it clears
 * both the pending refresh and the service.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles audio cache service connection.
 */
final class RadioCacheConnection implements ServiceConnection {
	final Radio75038 radio;

	RadioCacheConnection(Radio75038 radio) {
		super();
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Relies on the binder being a ServiceBinder; any other binder type throws
		// ClassCastException here.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.pendingRefresh = true;
		radio.audioCacheService.switchCache("Radio75038_cache.dat");
		Radio75038.getDefaultRepeatMode();
	}

	public final void onServiceDisconnected(ComponentName name) {
		radio.pendingRefresh = false;
		radio.audioCacheService = null;
		Radio75038.getDefaultRepeatMode();
	}
}
