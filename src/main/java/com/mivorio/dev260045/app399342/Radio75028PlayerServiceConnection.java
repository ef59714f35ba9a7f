package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75028PlayerServiceConnection implements ServiceConnection {
  final Radio75028 radio;

  Radio75028PlayerServiceConnection(Radio75028 activity) {
    radio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // The service must return a ServiceBinder; a binder from another process would fail this cast.
    ServiceBinder serviceBinder = (ServiceBinder)binder;
    radio.audioService = ((AudioService)serviceBinder.getService());
    radio.serviceConnected = true;
    // State and controls are synced before the playlist is handled.
    Radio75028.showsCurrentTime();
    radio.refreshNowPlaying();
    // The time ticker is paused only when the service is paused on this screen's playlist.
    if ((radio.audioService != null) && (radio.isPlayingOurPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused)) {
      Radio75028.pauseTimeTicker(radio);
    }
    if ((radio.playlist != null) && (radio.audioService != null)) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A null or empty service playlist is replaced by ours, then reloaded and given the default
      // repeat mode.
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refresh();
        RepeatMode repeatMode = Radio75028.getDefaultRepeatMode();
        radio.audioService.setRepeatMode(repeatMode);
      } else {
        // If the sources differ, neither playlist is touched.
        boolean sameSource = radio.playlist.matches(servicePlaylist);
        if (sameSource) {
          // Adopt the service's playlist so list and player stay in sync
          radio.playlist = servicePlaylist;
          radio.audioService.refresh();
          RepeatMode repeatMode = Radio75028.getDefaultRepeatMode();
          radio.audioService.setRepeatMode(repeatMode);
          Radio75028.getDefaultRepeatMode();
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
          if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(servicePlaylist);
          }
        }
      }
      Radio75028.getDefaultRepeatMode();
      // List position and the first-start play are restored only when a restore is pending.
      if (radio.pendingRestore) {
        Radio75028.callBindListAdapter(radio, radio.getListView());
        Radio75028.clearPendingRestore(radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceConnected = false;
  }
}
