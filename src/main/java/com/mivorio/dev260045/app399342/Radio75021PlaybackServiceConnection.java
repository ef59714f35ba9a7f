/*
 * Attaches Radio75021 to the bound AudioService. On connect it stores the service, marks it bound
 * and refreshes the playback UI, and starts the time blink when this screen's playlist is the one
 * paused in the service. It then reconciles the two playlists. If the service already holds a
 * non-empty playlist that matches the local one, the local field adopts the service's instance and
 * the list adapter is pointed at it. If the service holds no playlist or an empty one, the local
 * playlist is pushed to the service. Disconnect only clears the bound flag.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75021PlaybackServiceConnection implements ServiceConnection {
    final Radio75021 radio;
    
    Radio75021PlaybackServiceConnection(final Radio75021 radio) {
        this.radio = radio;
    }
    
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceBound = true;
        Radio75021.showsElapsedTime();
        radio.updatePlaybackUi();
        if (radio.audioService != null) {
            if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                radio.timeBlink.start();
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
        	final Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service playlist that does not match is left in place, and neither
                // side is changed.
                if (radio.playlist.matches(playlist)) {
                	
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(Radio75021.getDefaultRepeatMode());
                    Radio75021.getDefaultRepeatMode();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            }
            else {
            	radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setRepeatMode(Radio75021.getDefaultRepeatMode());
            }
            Radio75021.getDefaultRepeatMode();
            // Runs only when both a playlist and a service exist, so selection work that waited
            // for binding happens here.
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
