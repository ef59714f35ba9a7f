/*
 * Binds a Radio75020 activity to the audio service and syncs their playlists once the service
 * connects. On connect it stores the service, marks the activity bound and refreshes the playback
 * UI. It then settles which playlist instance both sides share and repeats the repeat mode to the
 * service. On the first load it also refreshes the list. Disconnect only clears serviceBound and
 * leaves the audioService reference in place.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnector implements ServiceConnection {
    final Radio75020 activity;

    AudioServiceConnector(Radio75020 radio75020) {
        this.activity = radio75020;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        Radio75020.showsElapsedTime();
        this.activity.refreshPlaybackUi();
        // When the service is paused on this activity's playlist, position polling is stopped so
        // the time display does not advance.
        if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.stopPositionUpdates();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist svcPlaylist = this.activity.audioService.getPlaylist();
            // If the service has no tracks yet, it takes the activity's playlist. If both
            // playlists match, the activity and its adapter switch to the service's instance so
            // both share one object. If they differ, neither side is changed.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setRepeatMode(this.activity.getRepeatMode());
            } else if (this.activity.playlist.matches(svcPlaylist)) {
                this.activity.playlist = svcPlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setRepeatMode(this.activity.getRepeatMode());
                this.activity.getRepeatMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
            this.activity.getRepeatMode();
            // The list and playback UI are rebuilt only on the initial load, after the playlist
            // has been settled above.
            if (this.activity.initialLoad) {
                this.activity.refreshListAdapter(this.activity.getListView());
                this.activity.refreshPlaybackUi();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
