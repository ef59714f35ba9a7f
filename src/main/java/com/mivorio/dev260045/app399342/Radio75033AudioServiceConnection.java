package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service to Radio75033 and reconciles this screen's playlist with the one the
 * service already holds.
 */
final class Radio75033AudioServiceConnection implements ServiceConnection {
    final Radio75033 activity;

    Radio75033AudioServiceConnection(Radio75033 radio75033) {
        this.activity = radio75033;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or this cast throws
        // ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateProgress();
        // The time blink starts only when the service is paused on this screen's playlist. A
        // playing or stopped service skips it.
        if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
            if (this.activity.timeBlink != null) {
                this.activity.timeBlink.start();
            }
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist svcPlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this screen's playlist.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (this.activity.playlist.matches(svcPlaylist)) {
                this.activity.playlist = svcPlaylist;
                this.activity.audioService.refresh();
                this.activity.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
            // On a fresh start the list is set again now that the service is bound, which
            // restores its position and may start track 0.
            if (this.activity.initialLoad) {
                this.activity.refreshList(this.activity.getListView());
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here. audioService keeps its last reference.
        this.activity.serviceConnected = false;
    }
}
