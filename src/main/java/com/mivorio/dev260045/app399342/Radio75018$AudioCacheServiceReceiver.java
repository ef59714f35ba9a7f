/*
 * Receives broadcasts for the owning Radio75018 activity; onReceive only evaluates the static
 * audio-cache switch and ignores its result.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75018$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio75018 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio75018.isAudioCacheEnabled();
	}
}
