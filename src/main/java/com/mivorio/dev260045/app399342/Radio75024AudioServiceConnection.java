package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio playback service.
 */
/* package */ final class Radio75024AudioServiceConnection implements ServiceConnection {

	final Radio75024 radio;

	/* package */ Radio75024AudioServiceConnection(Radio75024 radio) {
		this.radio = radio;
	}

	/**
	 * The service and bound flag are stored first, so every later step in this callback sees the
	 * connected service.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		Radio75024.showsElapsedTime();
		radio.updatePlaybackUi();
		if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
			PlaybackState st = radio.audioService.getState();
			// The time blink starts only for a paused service that plays this playlist.
			if (st == PlaybackState.Paused) {
				radio.startTimeBlink();
			}
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist counts as none. In that case ours is handed over
			// instead.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// Adopt the service's playlist if it is the same station's as ours
				if (radio.playlist.matches(servicePlaylist)) {
					// After adoption, the activity and the adapter both reference the service's
					// playlist object.
					radio.playlist = servicePlaylist;
					radio.audioService.refresh();
					radio.audioService.setRepeatMode(Radio75024.getDefaultRepeatMode());
					Radio75024.getDefaultRepeatMode();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// The service has no playlist yet: hand it ours
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(Radio75024.getDefaultRepeatMode());
			}
			Radio75024.getDefaultRepeatMode();
			// Deferred setup runs only once both sides hold the same playlist.
			if (radio.needsPlaylistSetup) {
				radio.updateListView(radio.getListView());
				radio.updatePlaybackUi();
			}
		}
	}

	/**
	 * Only the bound flag is cleared; audioService keeps its last reference.
	 */
	public void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
