/*
 * Applies the playlist manager service's results to the activity: a loaded or expanded playlist
 * becomes the activity's playlist and is handed to the audio service, a failed load falls back to
 * expanding from resources, and an expand error ends the refresh indicator. The playlist is not
 * carried in the intent; it is read from Radio75031_PlaylistManager.getCurrentPlaylist().
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75031$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio75031 activity;

    public Radio75031$PlaylistManagerReceiver(Radio75031 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean newPlaylist = false;
            // newPlaylist is decided before activity.playlist is replaced, so it compares the
            // service's playlist against the previous one; it is true when the service has none or
            // holds that same playlist, and only then is the service switched directly, leaving a
            // service on another playlist alone.
            if(this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                newPlaylist = true;
            }

            // Repeat is reset to OFF on every load, while the shuffle or sequential mode is
            // carried over; getPlaylistMode must run before activity.playlist is replaced, since
            // it reads the old playlist first.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio75031_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio75031.syncServicePlaylist(this.activity, this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // Only the loaded path saves back through the manager; an expansion is saved by
                // the manager itself through the SAVE_AFTER_EXPANDING extra.
                this.activity.savePlaylist();
                if(newPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.updateNowPlaying();
                // A paused service on this playlist gets its blinking time restarted, so the
                // paused look is kept after the list is rebuilt.
                if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Radio75031.startTimeBlink(this.activity);
                }
            }
        } else if("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to expanding from the resource arrays, which shows the
            // refresh indicator until an EXPANDED or ERROR broadcast hides it.
            this.activity.expandPlaylist();
        } else if("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean newPlaylist = false;
            if(this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                newPlaylist = true;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Radio75031_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio75031.syncServicePlaylist(this.activity, this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if(newPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }

            // hideRefreshing runs even when no playlist came back, so the indicator does not stay
            // on after an expansion finishes.
            this.activity.hideRefreshing();
        } else if("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
            if(status != null) {
                // valueOf throws on an unknown status name; only ERROR_EXPANDING is handled, so
                // other errors leave the indicator and list as they are.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
