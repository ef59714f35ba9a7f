package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for messages from the audio cache service
 */
public class Radio75038$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio75038 activity;

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast causes no action.
	}
}
