/*
 * Handles the playlist manager service's broadcasts for the radio activity. A loaded or expanded
 * playlist is taken from Radio75020_PlaylistManager's shared current playlist, given the
 * activity's repeat and shuffle modes, synced into the audio service and shown in the list. When
 * no saved playlist could be loaded, an expansion is requested instead, so loading falls back to
 * expanding. The expanded handler, and an ERROR_EXPANDING error, end by hiding the action bar
 * spinner that expandPlaylist showed.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75020$PlaylistManagerReceiver extends BroadcastReceiver {

  final Radio75020 radio;

  public Radio75020$PlaylistManagerReceiver(final Radio75020 _radio) {
    radio = _radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      playlistLoaded(intent);
    } else if ("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      playlistNotLoaded(intent);
    } else if ("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      playlistExpanded(intent);
    } else if ("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do once the playlist is saved
    } else if ("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // Same valueOf rule as for player states: the status extra must name a PlaylistStatus
        // constant.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
          case ERROR_EXPANDING:
            radio.hideProgress();
            break;
          default:
            break;
        }
      }
   }
  }

  private void playlistLoaded(Intent intent) {
    // The service takes the new playlist only if it has none or is playing this one
    boolean updateService = true;
    // && binds tighter than ||, so this reads as: no service, or a service playing a list that
    // does not match ours. The test runs against the old radio.playlist, before it is replaced
    // below.
    if (radio.audioService == null || radio.audioService.getPlaylist() != null
            && !radio.audioService.getPlaylist().matches(radio.playlist)) {
      updateService = false;
    }
    // Modes are read before radio.playlist is replaced, because getPlaylistMode takes its value
    // from the current playlist first.
    RepeatMode repeatMode = radio.getRepeatMode();
    PlaylistMode shuffleMode = radio.getPlaylistMode();

    // Get the loaded playlist
    Playlist newPlaylist = Radio75020_PlaylistManager.getCurrentPlaylist();
    if (newPlaylist != null) {
      radio.playlist = newPlaylist;
      radio.playlist.setRepeatMode(repeatMode);
      radio.playlist.setPlaylistMode(shuffleMode);
      // syncServicePlaylist may carry the service's current track index over to the new list
      // before the list is shown.
      radio.syncServicePlaylist(radio.playlist);
      // Show the new playlist
      radio.refreshListAdapter(radio.getListView());
      // Writes the freshly loaded list back through the manager under the same file name.
      radio.savePlaylist();
      if (updateService) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refresh();
      }
      // Update player UI
      radio.refreshPlaybackUi();
      // A reload while the service is paused on this playlist stops the position ticker, so the
      // clock does not keep running.
      if (radio.audioService != null && radio.isPlayingPlaylist()
              && radio.audioService.getState() == PlaybackState.Paused) {
        radio.stopPositionUpdates();
      }
    }
  }

  private void playlistNotLoaded(Intent intent) {
    // No usable saved playlist, so it is rebuilt from the bundled track arrays; the result comes
    // back later as PLAYLIST_EXPANDED.
    radio.expandPlaylist();
  }

  private void playlistExpanded(Intent intent) {
    // The service takes the new playlist only if it has none or is playing this one
    boolean updateService = true;
    if (radio.audioService == null || radio.audioService.getPlaylist() != null
            && !radio.audioService.getPlaylist().matches(radio.playlist)) {
      updateService = false;
    }
    RepeatMode repeatMode = radio.getRepeatMode();
    PlaylistMode shuffleMode = radio.getPlaylistMode();

    // Get the expanded playlist
    Playlist newPlaylist = Radio75020_PlaylistManager.getCurrentPlaylist();
    // Unlike the load path nothing is saved here, since expandPlaylist already asks the manager to
    // save after expanding.
    if (newPlaylist != null) {
      radio.playlist = newPlaylist;
      radio.playlist.setRepeatMode(repeatMode);
      radio.playlist.setPlaylistMode(shuffleMode);
      radio.syncServicePlaylist(radio.playlist);
      // Show the new playlist
      radio.refreshListAdapter(radio.getListView());
      if (updateService) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refresh();
      }
    }
    // Outside the null check, so the spinner is cleared whether or not a playlist came back.
    radio.hideProgress();
  }

}
