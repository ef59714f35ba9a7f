/*
 * Listens, for the owning activity, to the ringtone service's RINGTONE_SET and ERROR broadcasts;
 * onReceive matches the action against both names and takes no action for either.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75018$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio75018 owner;

	public Radio75018$SetRingtoneReceiver(Radio75018 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
