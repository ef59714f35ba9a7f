/*
 * A broadcast receiver that keeps an activity field but does nothing when a broadcast arrives.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75025$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio75025 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	 	
	}
}
