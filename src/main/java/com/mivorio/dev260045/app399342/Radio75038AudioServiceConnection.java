/*
 * Binds the screen to the audio service and reconciles playlists once connected.
 * onServiceConnected stores the service, refreshes the playback views and starts the time blink
 * for a paused playlist. It then adopts the service's matching playlist, or hands the screen's
 * playlist to a service that has none, and restores the list on first load. Disconnecting only
 * clears serviceBound.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75038AudioServiceConnection implements ServiceConnection {
    final Radio75038 radio;

    Radio75038AudioServiceConnection(Radio75038 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Throws ClassCastException if the binder is not a ServiceBinder or its service is not an
        // AudioService.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        Radio75038.showsElapsedTime();
        radio.refreshPlaybackUi();
        // If this screen's playlist is playing and the service is paused, the time display
        // starts blinking on connect.
        if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
            PlaybackState state = radio.audioService.getState();
            if (state == PlaybackState.Paused) {
                radio.timeBlink.start();
            }
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist stored = radio.audioService.getPlaylist();
            // A null or empty service playlist counts as none, so the screen's playlist is pushed
            // to the service instead.
            if ((stored != null) && stored.size() != 0) {
                boolean mergeResult = radio.playlist.matches(stored);
                // A service playlist that does not match is left alone, and the screen keeps its
                // own.
                if (mergeResult) {
                    // From here the screen, the service and the adapter share one Playlist
                    // instance.
                    radio.playlist = stored;
                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(Radio75038.getDefaultRepeatMode());
                    Radio75038.getDefaultRepeatMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(stored);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio75038.getDefaultRepeatMode());
            }
            Radio75038.getDefaultRepeatMode();
            // The list is restored, and track 0 auto-played, only while firstLoad is set.
            if (radio.firstLoad) {
                radio.updateListView(radio.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only serviceBound is cleared here, and the audioService reference is not touched.
        radio.serviceBound = false;
    }
}
