package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
  final Radio75030 radio;

  PlayerServiceConnectionAlt(Radio75030 activity) {
    radio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // The service must return a ServiceBinder; a binder from another process would fail this cast.
    ServiceBinder serviceBinder = (ServiceBinder)binder;
    radio.audioService = ((AudioService)serviceBinder.getService());
    radio.audioServiceBound = true;
    // State and controls are synced before the playlist is handled.
    Radio75030.syncState();
    radio.updatePlayerControls();
    // The playback UI is resumed only when auto-resume is on and the service is paused.
    if ((radio.audioService != null) && (radio.isAutoResume()) && (radio.audioService.getState() == PlaybackState.Paused)) {
      Radio75030.resumePlaybackUi(radio);
    }
    if ((radio.playlist != null) && (radio.audioService != null)) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A null or empty service playlist is replaced by ours, then reloaded and given the current
      // flags.
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.reload();
        AudioService audioService = radio.audioService;
        int flags = Radio75030.currentPlaybackFlags();
        audioService.setPlaybackFlags(flags);
      } else {
        // If the sources differ, neither playlist is touched.
        boolean sameSource = radio.playlist.hasSameSource(servicePlaylist);
        if (sameSource) {
          // Adopt the service's playlist so list and player stay in sync
          radio.playlist = servicePlaylist;
          radio.audioService.reload();
          AudioService audioService = radio.audioService;
          int flags = Radio75030.currentPlaybackFlags();
          audioService.setPlaybackFlags(flags);
          Radio75030.currentPlaybackFlags();
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
          if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(servicePlaylist);
          }
        }
      }
      Radio75030.currentPlaybackFlags();
      // List position and scroll are restored only when a restore is pending.
      if (radio.restorePending) {
        Radio75030.restoreListPosition(radio);
        Radio75030.restoreScroll(radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.audioServiceBound = false;
  }
}
