package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionV2 implements ServiceConnection {
    final Radio75022 radio;
    
    PlaybackServiceConnectionV2(final Radio75022 radio) {
        this.radio = radio;
    }
    
    /**
     * The binder must be a ServiceBinder, otherwise the cast throws ClassCastException.
     */
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        // serviceBound is true before updateFromService runs.
        radio.serviceBound = true;
        Radio75022.access$3800();
        radio.updateFromService();
        if (radio.audioService != null) {
            if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                Radio75022.access$6700(radio);
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
        	final Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist with the same items is adopted, so the activity, the
            // service and the adapter all share it.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.hasSameItems(playlist)) {
                	
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setOption(Radio75022.access$4600());
                    Radio75022.access$4600();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            }
            else {
            	radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setOption(Radio75022.access$4600());
            }
            Radio75022.access$4600();
            // The pending selection work runs only after the playlists are reconciled.
            if (radio.pendingSelectionSync) {
                Radio75022.access$7300(radio);
                Radio75022.access$7400(radio);
            }
        }
    }
    
    public final void onServiceDisconnected(final ComponentName componentName) {
    	
    	// Only the flag changes; audioService keeps its reference.
    	radio.serviceBound = false;
    }
}
