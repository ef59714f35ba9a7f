/*
 * Applies results from the playlist manager service to Radio75038. A loaded or expanded playlist
 * is taken from Radio75038_PlaylistManager.getCurrentPlaylist(), given repeat OFF and the
 * activity's current playlist mode, handed to the audio service, and shown in the list. Only the
 * loaded case also saves it and refreshes the playback controls. A failed load falls back to
 * expanding, and both expand completion and an expand error hide the refresh progress.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for messages from the Playlist Manager Service
 */
public class Radio75038$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio75038 activity;

	public Radio75038$PlaylistManagerReceiver(Radio75038 activity) {
		super();
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so the match is against the old
			// playlist: the service gets the new list again only if it had none or was playing
			// this screen's list.
			boolean replaceAudioServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.matches(activity.playlist));
			// Repeat is reset to OFF on every load, whatever the previous playlist used.
			RepeatMode oldMode = RepeatMode.OFF;
			// Read before the swap, so the new playlist inherits the mode of the old one, or the
			// service's, or SEQUENTIAL when neither exists.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio75038_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the activity's playlist and list untouched.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(oldMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.savePlaylist();
				if (replaceAudioServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshPlaybackUi();
				// A paused service restarts the blinking time, since neither the list reload nor
				// refreshPlaybackUi starts it.
				if (activity.audioService != null
						&& activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.timeBlink != null) {
						activity.timeBlink.start();
					}
				}
			}
		} else if ("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist could be loaded, it is rebuilt by expanding from the resource
			// arrays; the outcome arrives later as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same hand-over as PLAYLIST_LOADED but without a save here, since expandPlaylist asks
			// the manager to save after expanding.
			boolean replaceAudioServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.matches(activity.playlist));
			RepeatMode oldMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio75038_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(oldMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				if (replaceAudioServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden even when the manager returned no playlist.
			activity.hideExpandingProgress();
		} else if ("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist has been saved.
		} else if ("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusValue = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				// valueOf throws if the STATUS extra names no PlaylistStatus constant. Only
				// ERROR_EXPANDING has an effect, ending the refresh progress.
				PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
				switch(status) {
					case ERROR_EXPANDING:
						activity.hideExpandingProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
