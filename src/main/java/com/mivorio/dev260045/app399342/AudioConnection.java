/*
 * Connects a Radio75019 screen with the AudioService it binds to. On connect, it stores the
 * service on the screen, marks it bound and refreshes the controls. It then reconciles the two
 * playlists. An empty or missing service playlist takes the screen's playlist. A matching one
 * replaces the screen's playlist and the adapter's, so all three share one object. Disconnect
 * clears only the bound flag.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {
    final Radio75019 activity;

    AudioConnection(Radio75019 radio75019) {
        this.activity = radio75019;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Any binder other than a ServiceBinder makes this cast throw ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        Radio75019.showsElapsedTime();
        this.activity.refreshPlaybackUi();
        // The time ticker stops only when the service is paused on this screen's playlist. A
        // playing or stopped service skips it.
        if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.stopProgressTimer();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist svcPlaylist = this.activity.audioService.getPlaylist();
            // An empty service playlist counts as none. A non-empty one that does not match is
            // left alone, and the service keeps playing it.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setRepeatMode(Radio75019.getDefaultRepeatMode());
            } else if (this.activity.playlist.matches(svcPlaylist)) {
                // Sharing the service's object lets the screen see the index and player state the
                // service writes into it.
                this.activity.playlist = svcPlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setRepeatMode(Radio75019.getDefaultRepeatMode());
                Radio75019.getDefaultRepeatMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
            Radio75019.getDefaultRepeatMode();
            // The list (with the first-start auto-play) and the controls are refreshed only when
            // needsPlaybackSync is set and a playlist exists.
            if (this.activity.needsPlaybackSync) {
                this.activity.setupListAdapter(this.activity.getListView());
                this.activity.refreshPlaybackUi();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last reference, so only this flag shows the service is gone.
        this.activity.serviceBound = false;
    }
}
