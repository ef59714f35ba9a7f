/*
 * Handles the playback service binding for the Radio75022 activity. On connect it stores the
 * service, marks it bound and refreshes the UI. It starts the time blink when a playlist is
 * paused, then reconciles the activity's playlist with the service's. On disconnect it only clears
 * serviceBound and leaves audioService set.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75022PlaybackServiceConnection implements ServiceConnection {
    final Radio75022 radio;
    
    Radio75022PlaybackServiceConnection(final Radio75022 radio) {
        this.radio = radio;
    }
    
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        // serviceBound is true before updatePlaybackUi runs.
        radio.serviceBound = true;
        Radio75022.showsElapsedTime();
        radio.updatePlaybackUi();
        if (radio.audioService != null) {
            // A paused playlist shows its elapsed time blinking as soon as the binding arrives.
            if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                radio.timeBlink.start();
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
        	final Playlist playlist = radio.audioService.getPlaylist();
            // When the service already holds a non-empty playlist that matches the activity's, the
            // service's instance replaces the activity's own and is pushed into the list adapter.
            // A service playlist that does not match is left untouched.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.matches(playlist)) {
                	
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(Radio75022.getDefaultRepeatMode());
                    Radio75022.getDefaultRepeatMode();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            }
            else {
            	// An absent or empty service playlist is replaced by the activity's, then
            	// refreshed and given the default repeat mode.
            	radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio75022.getDefaultRepeatMode());
            }
            Radio75022.getDefaultRepeatMode();
            // A pending selection sync redraws the list view and the playback controls once the
            // playlist is settled.
            if (radio.pendingSelectionSync) {
                radio.updateListView(radio.getListView());
                radio.updatePlaybackUi();
            }
        }
    }
    
    public final void onServiceDisconnected(final ComponentName componentName) {
    	
    	radio.serviceBound = false;
    }
}
