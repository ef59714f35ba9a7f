/*
 * Applies the playlist manager's results to the activity. After a load or an expand, the manager's
 * current playlist becomes the activity's playlist, with repeat set to OFF and the activity's
 * playlist mode. It is then handed to the audio service and shown in the list. A failed load
 * starts an expand, and the refresh spinner is hidden when an expand ends or fails. The receiver
 * is registered in onStart and unregistered in onStop.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75017$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity that owns the playlist, service and views updated here; it is set once in the
	 * constructor.
	 */
	final Radio75017 activity;

	public Radio75017$PlaylistManagerReceiver(Radio75017 radio75017BroadcastReceiver) {
		activity = radio75017BroadcastReceiver;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before the playlist is replaced: the service gets the new list only if it
			// has no playlist or already holds one matching the activity's current list.
			boolean updateAudioServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist()
							.matches(activity.playlist));

			// Repeat is always reset to OFF, while the playlist mode is carried over from the
			// current list, the service, or SEQUENTIAL.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio75017_PlaylistManager
					.getCurrentPlaylist();
			// A null current playlist leaves the activity unchanged.
			if (playlist != null) {
				activity.playlist = playlist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// syncServicePlaylist keeps the service's track position. The second handover
				// below applies only when the service had no list or the same list.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// A loaded playlist is saved again through the playlist manager service.
				activity.savePlaylist();
				if (updateAudioServicePlaylist) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Radio75017.usesSeekBar();
				Radio75017.showsElapsedTime();
				activity.refreshPlaybackUi();
				if (activity.audioService != null
						&& activity.isPlayingThisPlaylist()
						&& activity.audioService
								.getState() == PlaybackState.Paused) {
					// A paused service keeps the ticker stopped, even though refreshPlaybackUi may
					// have posted one position update.
					if (activity.timeTicker != null) {
						activity.timeTicker.stop();
					}
				}
				Radio75017.usesAudioCache();
			}
		} else if ("com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing usable was loaded, so the playlist is rebuilt from the bundled resource
			// arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean updateAudioServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist()
							.matches(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio75017_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;

				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (updateAudioServicePlaylist) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Radio75017.usesAudioCache();
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved.
		} else
			if ("com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
			String statusStr = intent
					.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws for a status name that PlaylistStatus does not define.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusStr);
				switch (status) {
				case ERROR_EXPANDING:
					// Only an expand failure needs the spinner hidden. Other error statuses are
					// ignored.
					activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
