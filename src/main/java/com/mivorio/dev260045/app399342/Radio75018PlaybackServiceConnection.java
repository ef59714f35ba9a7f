package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75018PlaybackServiceConnection implements ServiceConnection {
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder fails this cast.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;

        Radio75018.showsElapsedTime();
        radio.updateNowPlaying();
        if (radio.audioService != null) {
        	if (radio.isPlayingPlaylist()) {
        		// The time blink starts only when this activity's playlist is playing and the service
        		// reports Paused.
        		if (radio.audioService.getState() == PlaybackState.Paused) {
        			radio.startTimeBlink();
        		}
        	}
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist adopts the activity's playlist, and the service is
            // refreshed before the index is set.
            if (playlist == null || playlist.size() == 0) {
            	// If the current service playlist is null or empty, the
            	// activity's playlist is assigned to the service
            	radio.audioService.setPlaylist(radio.playlist);
            	radio.audioService.refresh();
            	radio.audioService.setRepeatMode(Radio75018.getDefaultRepeatMode());
            } else {
            	// If the playlists have changed, update the saved playlist, refresh the
                // service and update the index within the playlist
            	if (radio.playlist.matches(playlist)) {
            		radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setRepeatMode(Radio75018.getDefaultRepeatMode());
                    Radio75018.getDefaultRepeatMode();
                    // Hand the new playlist to the list adapter
                	PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                	if (adapter != null) {
                		adapter.setPlaylist(playlist);
                	}
            	}
            }
            Radio75018.getDefaultRepeatMode();
            
            // The first-start steps run only when both a playlist and a service are present:
            // the list (with the first-start auto-play), then the now-playing controls.
            if (radio.firstStart) {
                radio.updateList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.serviceBound = false;
	}

	final Radio75018 radio;
	
	Radio75018PlaybackServiceConnection(Radio75018 radio) {
		this.radio = radio;
	}
	
}
