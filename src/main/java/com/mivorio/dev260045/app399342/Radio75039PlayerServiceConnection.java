package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles the audio playback service connection.
 */
final class Radio75039PlayerServiceConnection implements ServiceConnection {
	final Radio75039 radio;

	Radio75039PlayerServiceConnection(Radio75039 radio) {
		super();
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder, or the cast throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		Radio75039.showsElapsedTime();
		radio.refreshPlaybackUi();
		// The paused state is restored only when the service reports Paused and
		// isPlayingPlaylist() is true.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.timeBlink.start();
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist curList = radio.audioService.getPlaylist();
			// A non-empty service playlist takes priority. Ours is replaced and the service
			// re-prepared only when the two are the same playlist.
			if (curList != null && curList.size() != 0) {
				// Adopt the service's playlist if it is the same playlist as ours.
				if (radio.playlist.matches(curList)) {
					radio.playlist = curList;
					radio.audioService.refresh();
					radio.audioService.setRepeatMode(Radio75039.getDefaultRepeatMode());
					Radio75039.getDefaultRepeatMode();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(curList);
					}
				}
			} else {
				// An empty or null service playlist is given ours, then prepared and given the
				// cache key.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(Radio75039.getDefaultRepeatMode());
			}
			Radio75039.getDefaultRepeatMode();

			// The list is synced, and track 0 auto-played, only when needsSync is set, after the
			// playlist is settled.
			if (radio.needsSync) {
				radio.updateListAdapter(radio.getListView());
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
