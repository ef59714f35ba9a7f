/*
 * Reacts to the playlist manager's broadcasts for the activity it was built with. A loaded or
 * expanded playlist is taken from the manager's static current-playlist slot and given repeat mode
 * OFF and the activity's playlist mode. It is then handed to the service and shown in the list. A
 * playlist that could not be loaded triggers an expansion instead, and an expansion error hides
 * the refresh progress.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75025$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio75025 activity;
	
	public Radio75025$PlaylistManagerReceiver(Radio75025 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	 	String action = intent.getAction();
		if ("com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean syncService = true;
			// Since && binds tighter than ||, the service is refreshed below only when it is bound
			// and either holds no playlist or holds one matching the activity's previous playlist.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				syncService = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio75025_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				// Only the loaded path saves the playlist again; the expansion request already
				// asks the manager to save after expanding.
				activity.savePlaylist();

				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateNowPlaying();
				// The time display starts blinking again when the service is paused on this
				// playlist.
				if (activity.audioService != null && activity.isServicePlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean syncService = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				syncService = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio75025_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());

				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when the manager has no current playlist.
			activity.hideProgressIndicator();
		} else if (!"com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a status name that matches no constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
