/*
 * Applies playlist-manager broadcasts to Radio75033. A loaded or expanded playlist is read from
 * the manager's static current playlist and set to repeat OFF with the activity's playlist mode.
 * It is then passed to syncServicePlaylist, shown in the list, and handed to the audio service
 * when that service is free for it. A failed load falls back to expansion from resources. The
 * EXPANDED broadcast and the ERROR_EXPANDING status both hide the refresh progress shown while
 * expanding. Only the loaded path saves the list back through the manager and restarts the time
 * blink for a paused service.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75033$PlaylistManagerReceiver extends BroadcastReceiver {
    public Radio75033$PlaylistManagerReceiver(final Radio75033 activity) {
        super();
        this.activity = activity;
    }

    final Radio75033 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before activity.playlist is replaced, so the match is against the old list.
            // It becomes false with no service or when the service holds another list, and stays
            // true when the service has no list or the old one. It is therefore true only when
            // audioService is non-null.
            boolean newTracks = true;

            if ((activity.audioService == null)
                    || ((activity.audioService.getPlaylist() != null)
                    && !activity.audioService.getPlaylist().matches(
                    activity.playlist))) {
                newTracks = false;
            }

            PlaylistMode newMode = activity.getPlaylistMode();
            RepeatMode newRepeat = RepeatMode.OFF;
            // When the manager holds no playlist, nothing on the screen or in the service changes.
            Playlist loadedPlaylist = Radio75033_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(newRepeat);
                activity.playlist.setPlaylistMode(newMode);

                // activity.playlist already is the loaded list here, so syncServicePlaylist
                // compares the service's list with the same object twice. It hands the list over
                // when the service's list matches or is absent, and returns without change when
                // the service is on another list.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // Saving sets the manager's current playlist to this list again and starts a SAVE
                // request.
                activity.savePlaylist();

                // newTracks implies a non-null audioService, so these calls never see a null
                // service.
                if (newTracks) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateProgress();

                // A paused service gets its time blink restarted, matching the Paused
                // handling in the service receiver.
                if ((activity.audioService != null)
                        && activity.isPlayingThisPlaylist()
                        && (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.timeBlink != null) {
                        activity.timeBlink.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When no saved list could be loaded, the list is built from the track resources
            // through an expansion request.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same rule as the loaded case: newTracks is judged against the list held before
            // replacement, and it is true only when a service exists.
            boolean newTracks = true;

            if ((activity.audioService == null)
                    || ((activity.audioService.getPlaylist() != null)
                    && !activity.audioService.getPlaylist().matches(
                    activity.playlist))) {
                newTracks = false;
            }

            PlaylistMode newMode = activity.getPlaylistMode();

            RepeatMode newRepeat = RepeatMode.OFF;

            Playlist loadedPlaylist = Radio75033_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(newRepeat);
                activity.playlist.setPlaylistMode(newMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (newTracks) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Progress is hidden even when the manager produced no playlist, so the spinner never
            // outlives the request.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status =
                    intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a STATUS string that names no
                // PlaylistStatus constant.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();

                        break;
                    default:
                        break;
                }
            }
        }
    }

}
