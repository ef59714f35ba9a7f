/*
 * Applies the playlist manager's results to the Radio75034 activity. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat turned off and the current shuffle mode, is synced
 * to the audio service, and is rebound to the list. A failed load falls back to expanding the
 * playlist from resources. The end of an expansion, or an expansion error, hides the refresh
 * progress. The new playlist reaches this receiver through the manager's static current playlist,
 * not through the intent's extras.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast receiver for processing messages from Radio75034_PlaylistManager.
 */
public class Radio75034$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity that each broadcast updates; it is fixed at construction.
     */
    final Radio75034 activity;

    public Radio75034$PlaylistManagerReceiver(Radio75034 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so it asks whether the service
            // had no playlist or was on the old one; only such a service is moved onto the new
            // playlist below.
            boolean isServicePlayingPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            // Repeat is always reset to OFF on a reload, while the shuffle mode is read from the
            // old playlist before it is replaced, so the user's shuffle choice carries over.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.currentPlaylistMode();
            // The loaded playlist is read from the manager's static slot; when it is null, nothing
            // on screen changes.
            Playlist playlist = Radio75034_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Carries the service's current track and player state over onto the new playlist
                // object before the list is rebound.
                activity.syncServicePlaylist(activity.playlist);

                activity.bindList(activity.getListView());
                // Writes the freshly loaded playlist back through the manager; the PLAYLIST_SAVED
                // broadcast handled below does nothing.
                activity.savePlaylist();
                if (isServicePlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                // Re-reads position and buttons from the service, because the list now points at a
                // new playlist object.
                activity.refreshPlaybackUi();

                // If the service is paused on this playlist, the time blink is started again.
                if (activity.audioService != null && activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    activity.pauseTimeDisplay();
                }
            }
        } else if ("com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be used, so the activity rebuilds it from its resource
            // arrays; that result arrives later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same steps as PLAYLIST_LOADED, except that nothing is saved here (expandPlaylist
            // already asks the manager to save after expanding) and the playback UI is not
            // refreshed.
            boolean isServicePlayingPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.currentPlaylistMode();
            Playlist playlist = Radio75034_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.bindList(activity.getListView());
                if (isServicePlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when no playlist came back, so the refresh spinner started by
            // expandPlaylist is stopped in every case.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do when the playlist was saved.
        } else if ("com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status skips the switch; valueOf throws on a status string that is not a
            // PlaylistStatus name.
            String statusStr = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    // Only an expansion failure needs action: it stops the refresh spinner. Other
                    // errors leave the screen as it is.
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
