package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio playback service.
 */
/* package */ final class AudioServiceConnectionTwo implements ServiceConnection {

	final Radio75025 radio;

	/* package */ AudioServiceConnectionTwo(Radio75025 radio) {
		this.radio = radio;
	}

	/**
	 * The service and the connected flag are stored first, so every later step here sees the
	 * connected service.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceConnected = true;
		Radio75025.logState();
		radio.updateNowPlaying();
		if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
			PlaybackState st = radio.audioService.getState();
			// Audio focus is regained only for a paused service that plays this playlist.
			if (st == PlaybackState.Paused) {
				radio.regainAudioFocusIfNeeded();
			}
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist counts as none. In that case ours is handed to the
			// service.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// Adopt the service's playlist if it differs from ours
				if (radio.playlist.differsFrom(servicePlaylist)) {
					// After adoption, the activity and the adapter share the service's playlist
					// object.
					radio.playlist = servicePlaylist;
					radio.audioService.syncCursor();
					radio.audioService.setOwnerTag(Radio75025.getTag());
					Radio75025.getTag();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// The service has no playlist yet: hand it ours
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncCursor();
				radio.audioService.setOwnerTag(Radio75025.getTag());
			}
			Radio75025.getTag();
			// Deferred setup runs only after both sides hold the same playlist.
			if (radio.restoreSelection) {
				radio.doDeferredConfigChange();
				radio.recreateSelectionFromService();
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
