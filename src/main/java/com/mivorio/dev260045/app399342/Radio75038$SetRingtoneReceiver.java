package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for messages from the ringtone service
 */
public class Radio75038$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio75038 activity;

	public Radio75038$SetRingtoneReceiver(Radio75038 activity) {
		super();
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both registered actions are matched, but no branch acts, so neither success nor failure
		// is shown here.
		final String action = intent.getAction();
		if ("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing is shown once the ringtone has been set.
		} else if ("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown to the user.
		}
	}
}
