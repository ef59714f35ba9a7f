/*
 * Binds the radio to the playback service and aligns the service with the radio's playlist. On
 * connect it stores the service, marks it bound, refreshes the now-playing display, and starts the
 * time blink if this playlist is paused. It then loads the radio's playlist into an empty service.
 * If the service already holds a matching playlist, it adopts the service's instance instead. A
 * disconnect only clears serviceBound and keeps the audioService reference.
 */
package com.mivorio.dev260045.app399342;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio75031PlaybackConnection implements ServiceConnection {
  final Radio75031 radio;

  Radio75031PlaybackConnection(Radio75031 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder baseBinder) {
    radio.audioService = (AudioService) ((ServiceBinder) baseBinder).getService();
    radio.serviceBound = true;
    Radio75031.showsElapsedTime();
    radio.updateNowPlaying();
    // Only a paused playback of this playlist starts the blink; other states do not start it here.
    if ((radio.audioService != null) && radio.isPlayingThisPlaylist()) {
      if (radio.audioService.getState() == PlaybackState.Paused) {
        Radio75031.startTimeBlink(radio);
      }
    }
    if ((radio.playlist != null) && (radio.audioService != null)) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A null or empty service playlist counts as free, so the radio's playlist is handed over; a
      // different non-empty playlist is left in the service untouched.
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
        //This playlist was just loaded into service
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refresh();
        radio.audioService.setRepeatMode(Radio75031.getDefaultRepeatMode());
      } else if (radio.playlist.matches(servicePlaylist)) {
        // After this, radio.playlist and the adapter refer to the same instance the service holds.
        radio.playlist = servicePlaylist;
        radio.audioService.refresh();
        radio.audioService.setRepeatMode(Radio75031.getDefaultRepeatMode());
        Radio75031.getDefaultRepeatMode();
        PlaylistAdapter adapter =
            (PlaylistAdapter) radio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(servicePlaylist);
        }
      }
      Radio75031.getDefaultRepeatMode();
      // The selection is restored only after the playlist choice above, so the refresh sees the
      // final playlist.
      if (radio.restoreSelection) {
        radio.refreshList(radio.getListView());
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceBound = false;
  }
}
