/*
 * Applies the playlist manager's results to the Radio75028 screen. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat mode OFF and the activity's current shuffle mode,
 * is handed to the audio service and is rebound to the list. A failed load starts an expansion,
 * and an expansion error hides the progress indicator. The new playlist is read from the manager's
 * static current playlist, not from the intent.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75028$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio75028 activity;

    public Radio75028$PlaylistManagerReceiver(Radio75028 radio75028) {
        super();
        activity = radio75028;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (("com.mivorio.dev260045.app399342.Radio75028.PlaylistManager.broadcast" +
            ".PLAYLIST_LOADED").equals
            (action)) {
            // restart is decided before the activity's playlist is replaced. It is true when the
            // service holds no playlist, or holds one matching the activity's old playlist, so the
            // service is switched over only in those two cases.
            boolean restart = false;

            if (activity.audioService != null) {
                if ((activity.audioService.getPlaylist() == null) ||
                    activity.audioService.getPlaylist().matches(activity.playlist)) {
                    restart = true;
                }
            }

            // Repeat mode is reset to OFF on each load. Shuffle mode is carried over from the old
            // playlist, the service or SEQUENTIAL, in that order, through getPlaylistMode.
            RepeatMode repeatMode = Radio75028.getDefaultRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist managerPlaylist = Radio75028_PlaylistManager.getCurrentPlaylist();

            // A null manager playlist leaves the activity and the service unchanged.
            if (managerPlaylist != null) {
                activity.playlist = managerPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                // updateServicePlaylist carries the service's current index and player state into
                // the new playlist before the adapter is rebound, so the list marks the right row.
                // The loaded list is then saved back to the playlist file.
                Radio75028.updateServicePlaylist(activity, activity.playlist);
                Radio75028.callBindListAdapter(activity, activity.getListView());
                activity.savePlaylist();

                // restart can only be true when audioService was non-null at the check above.
                if (restart) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Radio75028.hasSeekBar();
                Radio75028.showsCurrentTime();
                activity.refreshNowPlaying();

                // When the service is paused on this screen's list, the time ticker is kept
                // stopped.
                if ((activity.audioService != null) && activity.isPlayingOurPlaylist()
                    && (activity.audioService.getState() == PlaybackState.Paused)) {
                    Radio75028.pauseTimeTicker(activity);
                }

                Radio75028.usesAudioCache();
            }
        } else if (("com.mivorio.dev260045.app399342.Radio75028.PlaylistManager" +
            ".broadcast.PLAYLIST_NOT_LOADED").equals
            (action)) {
            // No usable saved playlist, so it is rebuilt from the resource arrays; that request
            // ends in PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if (("com.mivorio.dev260045.app399342.Radio75028.PlaylistManager" +
            ".broadcast.PLAYLIST_EXPANDED").equals
            (action)) {
            // Same steps as a load, but without saving here, since the expand request asks the
            // manager to save. The progress indicator started by expandPlaylist is hidden even
            // when no playlist came back.
            boolean restart = false;

            if (activity.audioService != null) {
                if ((activity.audioService.getPlaylist() == null) ||
                    activity.audioService.getPlaylist().matches(activity.playlist)) {
                    restart = true;
                }
            }

            RepeatMode repeatMode = Radio75028.getDefaultRepeatMode();
            PlaylistMode mode = activity.getPlaylistMode();
            Playlist managerPlaylist = Radio75028_PlaylistManager.getCurrentPlaylist();

            if (managerPlaylist != null) {
                activity.playlist = managerPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                Radio75028.updateServicePlaylist(activity, activity.playlist);
                Radio75028.callBindListAdapter(activity, activity.getListView());

                if (restart) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Radio75028.usesAudioCache();
            }

            activity.hideProgress();
        } else if (("com.mivorio.dev260045.app399342.Radio75028.PlaylistManager" +
            ".broadcast.PLAYLIST_SAVED").equals
            (action)) {
        } else if (("com.mivorio.dev260045.app399342.Radio75028.PlaylistManager" +
            ".broadcast.ERROR").equals
            (action)) {
            // PlaylistStatus.valueOf throws on a name that is not one of its constants. Only
            // ERROR_EXPANDING has an effect: it ends the progress shown during expansion.
            String status_text = intent.getStringExtra("com.mivorio.dev260045.app399342" +
                ".PlaylistManager.extra.STATUS");

            if (status_text != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(status_text);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
