/*
 * Binds the activity to the audio service and reconciles the two playlists. It stores the service,
 * refreshes the controls, and starts the blink if the service is paused while the activity is
 * active. Then it adopts the service's playlist when it matches the local one, or hands the local
 * playlist to the service when the service has none.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75023PlaylistConnection implements ServiceConnection {
	final Radio75023 radio;

	Radio75023PlaylistConnection(Radio75023 activity) {
		radio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder whose getService returns an AudioService; anything
		// else throws ClassCastException here.
		this.radio.audioService = ((AudioService)((ServiceBinder)service).getService());
		this.radio.audioServiceBound = true;
		Radio75023.showsElapsedTime();
		this.radio.updateControls();
		// A service found paused on this playlist starts the time blink.
		if(this.radio.audioService != null && this.radio.isActive() && this.radio.audioService.getState() == PlaybackState.Paused) {
			this.radio.startTimeBlink();
		}

		// Reconciliation needs both a local playlist and the service; without a local playlist,
		// nothing more happens.
		if(this.radio.playlist != null && this.radio.audioService != null) {
			Playlist pl = this.radio.audioService.getPlaylist();
			// A null or empty service playlist counts as none, so the else branch pushes the local
			// playlist to the service.
			if(pl != null && pl.size() != 0) {
				// On a match, the activity and its adapter switch to the service's instance. A
				// non-matching, non-empty service playlist is left alone.
				if(this.radio.playlist.matches(pl)) {
					this.radio.playlist = pl;
					this.radio.audioService.refresh();
					this.radio.audioService.setRepeatMode(Radio75023.getDefaultRepeatMode());
					Radio75023.getDefaultRepeatMode();
					PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(pl);
					}
				}
			} else {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refresh();
				this.radio.audioService.setRepeatMode(Radio75023.getDefaultRepeatMode());
			}

			Radio75023.getDefaultRepeatMode();
			// When a start is pending, the list view and controls are refreshed again after
			// reconciliation.
			if(this.radio.startPending) {
				this.radio.updateListView(this.radio.getListView());
				this.radio.updateControls();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.audioServiceBound = false;
	}
}
