package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75023PlaylistConnection implements ServiceConnection {
	final Radio75023 radio;

	Radio75023PlaylistConnection(Radio75023 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioService = ((AudioService)((ServiceBinder)service).getService());
		this.radio.audioServiceBound = true;
		Radio75023.access$3800();
		this.radio.updateControls();
		// A service found paused while this activity is active triggers the paused handling.
		if(this.radio.audioService != null && this.radio.isActive() && this.radio.audioService.getState() == PlaybackState.Paused) {
			Radio75023.access$6700(this.radio);
		}

		if(this.radio.playlist != null && this.radio.audioService != null) {
			Playlist pl = this.radio.audioService.getPlaylist();
			// A non-empty service playlist that matches ours replaces our instance, so both share
			// one object. A non-matching one leaves both unchanged.
			if(pl != null && pl.size() != 0) {
				if(this.radio.playlist.matches(pl)) {
					this.radio.playlist = pl;
					this.radio.audioService.refresh();
					this.radio.audioService.setOwner(Radio75023.access$4600());
					Radio75023.access$4600();
					PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(pl);
					}
				}
			} else {
				// An empty or null service playlist is given ours.
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.refresh();
				this.radio.audioService.setOwner(Radio75023.access$4600());
			}

			Radio75023.access$4600();
			// A start requested before the service connected runs now, once the playlists are
			// aligned.
			if(this.radio.startPending) {
				Radio75023.access$7300(this.radio);
				Radio75023.access$7400(this.radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.audioServiceBound = false;
	}
}
