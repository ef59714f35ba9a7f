package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles its playlist with this screen's playlist.
 */
final class Radio75034AudioServiceConnection implements ServiceConnection {
    final Radio75034 radio;

    Radio75034AudioServiceConnection(Radio75034 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();
        // If this screen's playlist is on the service and the service is paused, the time starts
        // blinking on connect.
        if ((radio.audioService != null) && radio.isPlayingPlaylist()) {
            PlaybackState state = radio.audioService.getState();
            if (state == PlaybackState.Paused) {
                radio.pauseTimeDisplay();
            }
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist stored = radio.audioService.getPlaylist();
            // A non-empty service playlist from the same station replaces the local one and the
            // adapter's. Another station's leaves both untouched.
            if ((stored != null) && stored.size() != 0) {
                if (radio.playlist.matches(stored)) {
                    radio.playlist = stored;
                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(stored);
                    }
                }
            } else {
                // A null or empty service playlist gets the local one.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            // The saved list position and the first-start auto-play are applied only while
            // initialLoad is set.
            if (radio.initialLoad) {
                radio.bindList(radio.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
