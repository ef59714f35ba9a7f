package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service to Radio75019 and reconciles this screen's playlist with the one the
 * service already holds.
 */
final class AudioConnection implements ServiceConnection {
    final Radio75019 activity;

    AudioConnection(Radio75019 radio75019) {
        this.activity = radio75019;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or this cast throws
        // ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        Radio75019 radio = this.activity;
        Radio75019.access$3800();
        this.activity.refreshPlaybackUi();
        // The extra step runs only when the service is paused on this screen's playlist. A playing
        // or stopped service skips it.
        if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio75019.access$6700(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist svcPlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this screen's playlist.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.onPlaylistChanged();
                AudioService service = this.activity.audioService;
                Radio75019 radio2 = this.activity;
                service.setPlaylistSource(Radio75019.access$4600());
            } else if (this.activity.playlist.matches(svcPlaylist)) {
                this.activity.playlist = svcPlaylist;
                this.activity.audioService.onPlaylistChanged();
                AudioService service2 = this.activity.audioService;
                Radio75019 radio3 = this.activity;
                service2.setPlaylistSource(Radio75019.access$4600());
                Radio75019 radio4 = this.activity;
                Radio75019.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.changePlaylist(svcPlaylist);
                }
            }
            Radio75019 radio5 = this.activity;
            Radio75019.access$4600();
            // These two calls run only when needsPlaybackSync is set and a playlist exists.
            if (this.activity.needsPlaybackSync) {
                Radio75019.access$7300(this.activity);
                Radio75019.access$7400(this.activity);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here. audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}
