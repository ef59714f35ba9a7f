package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75030PlayerServiceConnection implements ServiceConnection {
  final Radio75030 radio;

  Radio75030PlayerServiceConnection(Radio75030 activity) {
    radio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // The service must return a ServiceBinder; a binder from another process would fail this cast.
    ServiceBinder serviceBinder = (ServiceBinder)binder;
    radio.audioService = ((AudioService)serviceBinder.getService());
    radio.serviceConnected = true;
    // State and controls are synced before the playlist is handled.
    Radio75030.showsElapsedTime();
    radio.refreshPlaybackUi();
    // The time blink starts only when the service is paused on this screen's playlist.
    if ((radio.audioService != null) && (radio.isPlaylistActive()) && (radio.audioService.getState() == PlaybackState.Paused)) {
      radio.timeBlink.start();
    }
    if ((radio.playlist != null) && (radio.audioService != null)) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A null or empty service playlist is replaced by ours, then reloaded and given the default
      // repeat mode.
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refresh();
        RepeatMode repeatMode = Radio75030.getDefaultRepeatMode();
        radio.audioService.setRepeatMode(repeatMode);
      } else {
        // If the sources differ, neither playlist is touched.
        boolean sameSource = radio.playlist.matches(servicePlaylist);
        if (sameSource) {
          // Adopt the service's playlist so list and player stay in sync
          radio.playlist = servicePlaylist;
          radio.audioService.refresh();
          RepeatMode repeatMode = Radio75030.getDefaultRepeatMode();
          radio.audioService.setRepeatMode(repeatMode);
          Radio75030.getDefaultRepeatMode();
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
          if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(servicePlaylist);
          }
        }
      }
      Radio75030.getDefaultRepeatMode();
      // List position and the first-start play are restored only when a restore is pending.
      if (radio.initialLoad) {
        radio.setupList(radio.getListView());
        radio.initialLoad = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceConnected = false;
  }
}
