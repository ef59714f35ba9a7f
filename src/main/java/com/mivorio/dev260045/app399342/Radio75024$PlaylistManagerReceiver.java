/*
 * Reacts to the playlist manager's results for the activity. A loaded or expanded playlist is
 * taken from Radio75024_PlaylistManager.getCurrentPlaylist, given repeat OFF and the activity's
 * current playlist mode, made the activity's playlist, synced to the audio service and shown in
 * the list. A load that did not succeed starts an expansion instead. The refresh spinner is
 * cleared when an expansion ends or fails.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75024$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio75024 activity;

    public Radio75024$PlaylistManagerReceiver(Radio75024 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because the check compares the
            // service's list with the old one; a service that holds no playlist counts as playing
            // it.
            boolean prevListWasPlaying =
                    activity.audioService != null &&
                            (activity.audioService.getPlaylist() == null ||
                                    activity.audioService.getPlaylist().matches(activity.playlist));
            // getPlaylistMode still reads the old playlist at this point, so the shuffle choice
            // carries over to the new list.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio75024_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist may skip the handover when the service's list does not match
                // the new one; the setPlaylist call below then forces it whenever the old list was
                // the one playing.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                // The loaded list is written back through the manager.
                activity.savePlaylist();
                if (prevListWasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // A paused service leaves the time frozen, so the blink is restarted for the new
                // list.
                if (activity.audioService != null &&
                        activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so the playlist is built again from the track resource
            // arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as a load, but without saving here, because the expand request already
            // asked the manager to save, and without restarting the blink.
            boolean prevListWasPlaying =
                    activity.audioService != null &&
                            (activity.audioService.getPlaylist() == null ||
                                    activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio75024_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                if (prevListWasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whether or not a playlist came back, so the spinner is removed after every
            // expanded broadcast.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status extra must name a PlaylistStatus constant; only a failed expansion hides
            // the spinner, and other errors change nothing.
            String errorAction = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
            if (errorAction != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(errorAction);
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
