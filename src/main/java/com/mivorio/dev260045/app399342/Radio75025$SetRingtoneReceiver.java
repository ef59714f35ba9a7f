/*
 * A broadcast receiver built with the activity, registered in its onStart for the ringtone
 * service's success and error broadcasts and unregistered again in its onStop.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75025$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio75025 activity;
	
	public Radio75025$SetRingtoneReceiver(Radio75025 activity) {
		super();
		this.activity = activity;
	}

	// Neither broadcast triggers any action.
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
