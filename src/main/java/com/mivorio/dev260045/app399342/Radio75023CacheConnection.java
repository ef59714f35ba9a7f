package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75023CacheConnection implements ServiceConnection {
	final Radio75023 radio;

	Radio75023CacheConnection(Radio75023 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName n, IBinder s) {
		this.radio.cacheService = ((AudioCacheService)((ServiceBinder)s).getService());
		this.radio.cacheServiceBound = true;
		// The cache is loaded from this file on every connect.
		this.radio.cacheService.load("Radio75023_cache.dat");
		Radio75023.access$4600();
	}

	@Override
	public final void onServiceDisconnected(ComponentName n) {
		// Only the bound flag is cleared here. The cacheService reference is left as it is.
		this.radio.cacheServiceBound = false;
		Radio75023.access$7500(this.radio);
		Radio75023.access$4600();
	}
}
