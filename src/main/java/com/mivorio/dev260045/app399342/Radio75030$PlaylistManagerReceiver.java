/*
 * Applies playlist manager broadcasts to the activity. After PLAYLIST_LOADED or PLAYLIST_EXPANDED,
 * it takes the manager's current playlist, forces repeat OFF with the activity's playlist mode,
 * hands it toward the service and rebuilds the list. PLAYLIST_NOT_LOADED starts an expansion,
 * whose completion comes back here as PLAYLIST_EXPANDED. An ERROR with status ERROR_EXPANDING
 * hides the progress spinner.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75030$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio75030 activity;

    public Radio75030$PlaylistManagerReceiver(Radio75030 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before activity.playlist is replaced. Since && binds tighter than
            // ||, the service is not given the new playlist when it is absent or is playing a
            // playlist that does not match the one shown. A service with no playlist does get it.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                updateService = false;
            }

            // Repeat is reset to OFF on every load, whatever REPEAT_MODE was saved. The playlist
            // mode comes from getPlaylistMode(): the current playlist, then the service, then
            // SEQUENTIAL.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio75030_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.setupList(activity.getListView());
                // Only the load path saves here. The expand path relies on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
                activity.savePlaylist();

                if (updateService) {
                    // audioService is non-null here, because updateService is false whenever it is
                    // null.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.refreshPlaybackUi();

                // A paused service gets timeBlink blinking the time after the refresh.
                if (activity.audioService != null && activity.isPlaylistActive()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.timeBlink != null) {
                        activity.timeBlink.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to expanding from the resource arrays, and the result
            // arrives later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().matches(activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio75030_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.setupList(activity.getListView());

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when the manager had no current playlist to apply.
            activity.hidePlaylistProgress();
        } else if ("com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.ERROR".equals(action)) {
            String value = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");

            // A missing or unknown status name leaves status null, so nothing changes.
            // ERROR_EXPANDING is the only status acted on.
            PlaylistStatus status = null;
            if (value != null) {
                try {
                    status = PlaylistStatus.valueOf(value);
                } catch (IllegalArgumentException exception) {
                    status = null;
                }
            }

            if (status != null) {
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hidePlaylistProgress();
                        break;
                }
            }
        }
    }

}
