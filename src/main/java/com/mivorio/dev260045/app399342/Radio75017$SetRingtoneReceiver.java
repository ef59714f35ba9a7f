/*
 * Receives the ringtone service's broadcasts for a set ringtone or a failure on behalf of the
 * activity. onReceive only compares the action strings and leaves the activity's state unchanged.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75017$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Activity this receiver was built for; it is set in the constructor and not read in
	 * onReceive.
	 */
	final Radio75017 activity;

	public Radio75017$SetRingtoneReceiver(Radio75017 radio75017BroadcastReceiver) {
		activity = radio75017BroadcastReceiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!"com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			"com.mivorio.dev260045.app399342.SetRingtoneService.ERROR"
					.equals(action);
		}
	}
}
