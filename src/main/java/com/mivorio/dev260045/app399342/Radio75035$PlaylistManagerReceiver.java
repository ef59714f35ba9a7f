/*
 * Applies the playlist manager's results to the radio screen. A loaded or expanded playlist is
 * taken from Radio75035_PlaylistManager's static current playlist and given repeat OFF and the
 * screen's shuffle mode. It is then installed on the activity, handed to the audio service and
 * shown. A playlist that couldn't be loaded triggers an expansion instead. Expansion results and
 * expansion errors also hide the refresh spinner.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75035$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio75035 activity;

    public Radio75035$PlaylistManagerReceiver(Radio75035 radio75035) {
        super();
        this.activity = radio75035;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, because afterwards matches
            // would compare against the new playlist; a service with no playlist counts as playing
            // this one.
            boolean wasPlayingPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().matches(activity.playlist)));
            final RepeatMode repeatMode = RepeatMode.OFF;
            // Read while activity.playlist is still the old one, so the new playlist keeps the
            // shuffle mode the screen already had.
            final PlaylistMode playlistMode = activity.getPlaylistMode();
            final Playlist newPlaylist = Radio75035_PlaylistManager.getCurrentPlaylist();

            // A null result leaves the current playlist and list untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the loaded branch writes the playlist back to storage.
                activity.savePlaylist();
                if (wasPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.refreshPlaybackUi();
                // A service that is paused on this playlist restarts the blinking time display.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.timeBlink != null) activity.timeBlink.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so the playlist is rebuilt from the resource
            // arrays, and the result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlayingPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().matches(activity.playlist)));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = activity.getPlaylistMode();
            final Playlist newPlaylist = Radio75035_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (wasPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when no playlist came back, so the spinner is hidden whenever an expansion
            // ends.
            activity.hideRefreshSpinner();
        } else if ("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must name a PlaylistStatus constant, and only ERROR_EXPANDING has
            // any effect.
            String statusText = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");

            if (statusText != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                switch (status) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshSpinner();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
