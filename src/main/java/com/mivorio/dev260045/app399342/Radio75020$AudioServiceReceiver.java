/*
 * Turns the audio service's broadcasts into updates of the radio activity's small player: track
 * title, play and pause buttons, seek bar, elapsed time and the playlist rows. The activity
 * creates one instance in onStart, passing itself in, and unregisters it in onStop, so every
 * branch writes straight into the activity's fields and helpers. A broadcast is acted on only when
 * the service's playlist matches the activity's, so broadcasts about another playlist are dropped.
 * State changes arrive as enum names and positions as integers formatted with TimeFormatter.
 * Now-playing and error text go to the title view.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio75020$AudioServiceReceiver extends BroadcastReceiver {

  final Radio75020 radio;

  public Radio75020$AudioServiceReceiver(final Radio75020 _radio) {
    radio = _radio;
  }

  @Override
  public void onReceive(Context ctx, Intent intent) {
    String action = intent.getAction();

    PlaybackState state;
    // Only react while the service plays this activity's playlist
    if (radio.isPlayingPlaylist()) {
      if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
        // Change of player state
        String stateName = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
        intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);
        // valueOf throws IllegalArgumentException for a name that is not a PlaybackState constant
        // and NullPointerException when the extra is missing, so every sender must supply a valid
        // state name.
        state = PlaybackState.valueOf(stateName);
        switch (state) {
          // A new track is loading: show its text, switch to the pause button, start the position
          // ticker and reset the bar and clock to 0:00.
          case Preparing:
            if (radio.audioService != null) {
              radio.setTrackTitle(radio.audioService.getNowPlayingText());
            }
            radio.updatePlayPauseButtons(true);
            radio.startPositionUpdates();
            if (radio.seekBar != null) {
              radio.seekBar.setProgress(0);
            }
            radio.setTimeText("0:00");
            break;
          case Stopped:
            radio.resetSeekBar();
            radio.updatePlayPauseButtons(false);
            radio.stopPositionUpdates();
            if (radio.statusText != null) {
              // On stop the title is blanked, but a title already showing the no-track message is
              // kept.
              if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                radio.setTrackTitle("");
              }
            }
            break;
          case Playing:
            radio.refreshPlaybackUi();
            radio.updatePlayPauseButtons(true);
            radio.startPositionUpdates();
            break;
          case Paused:
            radio.updatePlayPauseButtons(false);
            radio.stopPositionUpdates();
            break;
          default:
            break;
        }
        // Rows are redrawn after every state change so the list reflects the service's new state.
        BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action)) {
        // Both branches format the same position; only the bar update depends on the seek bar
        // having been found.
        if (radio.seekBar != null) {
          int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
          radio.seekBar.setProgress(seekPosition);
          radio.setTimeText(TimeFormatter.format(seekPosition));
        } else {
          int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
          radio.setTimeText(TimeFormatter.format(seekPosition));
        }
      } else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
        // Missing or empty text falls back to the no-track message. Otherwise a stopped service
        // blanks the title, again unless the title already shows the no-track message.
        if (nowPlaying == null || nowPlaying.length() == 0) {
          nowPlaying = radio.getString(R.string.no_track);
        } else {
          if (radio.audioService != null) {
            if (radio.audioService.getState() == PlaybackState.Stopped) {
              if (radio.statusText != null) {
                if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                  nowPlaying = "";
                }
              }
            }
          }
        }
        radio.setTrackTitle(nowPlaying);
      } else if ("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(action)) {
        // Nothing to do on a track change
      } else if ("com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action)) {
        String text = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
        // An error broadcast without a message leaves the current title in place.
        if (text != null) {
          radio.setTrackTitle(text);
        }
      }
    }
  }

}
