package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio playback service.
 */
/* package */ final class Radio75025AudioServiceConnection implements ServiceConnection {

	final Radio75025 radio;

	/* package */ Radio75025AudioServiceConnection(Radio75025 radio) {
		this.radio = radio;
	}

	/**
	 * The service and the connected flag are stored first, so every later step here sees the
	 * connected service.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceConnected = true;
		Radio75025.showsElapsedTime();
		radio.updateNowPlaying();
		if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
			PlaybackState st = radio.audioService.getState();
			// The time blink starts only for a paused service that plays this playlist.
			if (st == PlaybackState.Paused) {
				radio.startBlinking();
			}
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist counts as none. In that case ours is handed to the
			// service.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// Adopt the service's playlist if it is the same station's as ours
				if (radio.playlist.matches(servicePlaylist)) {
					// After adoption, the activity and the adapter share the service's playlist
					// object.
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();
					radio.audioService.setRepeatMode(Radio75025.getDefaultRepeatMode());
					Radio75025.getDefaultRepeatMode();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// The service has no playlist yet: hand it ours
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(Radio75025.getDefaultRepeatMode());
			}
			Radio75025.getDefaultRepeatMode();
			// Deferred setup runs only after both sides hold the same playlist.
			if (radio.restoreSelection) {
				radio.updateListAdapter(radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	/**
	 * Only the connected flag is cleared; audioService keeps its last reference.
	 */
	public void onServiceDisconnected(ComponentName name) {
		radio.serviceConnected = false;
	}
}
