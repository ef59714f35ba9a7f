/*
 * Applies playlist-manager broadcasts to the owning Radio75018 activity. On LOADED or EXPANDED it
 * takes the manager's current playlist, applies the default repeat mode and the activity's
 * playlist mode, syncs it with the AudioService and rebinds the list. The service is handed the
 * new list only when it had no playlist or held one matching the activity's old playlist, which is
 * why that test runs before the swap. NOT_LOADED falls back to expandPlaylist, whose result
 * returns as EXPANDED. EXPANDED and an ERROR_EXPANDING status both hide the refresh spinner.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75018$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio75018 owner;

	public Radio75018$PlaylistManagerReceiver(Radio75018 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// the service follows the new playlist only if it was playing this activity's playlist
			boolean updateService = owner.audioService != null && (owner.audioService.getPlaylist() == null
					|| owner.audioService.getPlaylist().matches(owner.playlist));
			RepeatMode repeatMode = Radio75018.getDefaultRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();
			// The new playlist is read from the manager's static current playlist, not from the
			// intent; a null result leaves the activity's playlist and list untouched.
			Playlist newPlaylist = Radio75018_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				owner.playlist = newPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				owner.syncPlaylistWithService(owner.playlist);
				owner.updateList(owner.getListView());
				// Saved only on this path; the expand request built by expandPlaylist already asks
				// the manager to save after expanding.
				owner.savePlaylist();
				if (updateService) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}
				Radio75018.isSeekingEnabled();
				Radio75018.showsElapsedTime();
				owner.updateNowPlaying();
				// A rebuilt list while the service is paused on this playlist gets the blinking
				// time label back.
				if (owner.audioService != null && owner.isPlayingPlaylist()
						&& owner.audioService.getState() == PlaybackState.Paused)
					owner.startTimeBlink();
				Radio75018.isAudioCacheEnabled();
			}
		} else if ("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			owner.expandPlaylist();
		} else if ("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same service decision as for LOADED, made before the activity's playlist is
			// replaced.
			boolean updateService = owner.audioService != null && (owner.audioService.getPlaylist() == null
					|| owner.audioService.getPlaylist().matches(owner.playlist));
			RepeatMode repeatMode = Radio75018.getDefaultRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();
			Playlist newPlaylist = Radio75018_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				owner.playlist = newPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				owner.syncPlaylistWithService(owner.playlist);
				owner.updateList(owner.getListView());
				if (updateService) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.refresh();
				}
				Radio75018.isAudioCacheEnabled();
			}
			// Runs whether or not a playlist came back, so the spinner started by expandPlaylist
			// ends in both cases.
			owner.hideRefreshProgress();
		} else if ("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusCode = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
			if (statusCode != null) {
				// The status extra must name a PlaylistStatus constant or valueOf throws; a
				// missing extra skips the switch.
				PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
				switch (status) {
				case ERROR_EXPANDING:
					owner.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
