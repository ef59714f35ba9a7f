/*
 * Receives a broadcast and only calls the activity's static audio-cache option, changing no state
 * in the activity.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75017$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity this receiver serves; onReceive does not read it.
	 */
	Radio75017 activity;

	@SuppressWarnings("synthetic-access")
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio75017.usesAudioCache();
	}
}
