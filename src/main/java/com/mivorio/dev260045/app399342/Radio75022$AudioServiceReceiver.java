/*
 * Turns AudioService broadcasts into changes on the activity's play and pause buttons, seek bar,
 * time text, title line and paused time blink. It reads and writes the activity's package-visible
 * fields and calls its helpers directly, so it only works while that activity is alive; the
 * activity registers it in onStart and unregisters it in onStop. STATE_CHANGED, POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED and ERROR update the display, while TRACK_CHANGED is accepted but
 * changes nothing.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates playback controls from AudioService broadcasts. Every broadcast is ignored while the
 * service is playing some other playlist.
 */
public class Radio75022$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * The activity whose views and fields this receiver updates; it is never replaced after
    * construction.
    */
   final Radio75022 activity;

   public Radio75022$AudioServiceReceiver(Radio75022 radio75022) {
      super();
      this.activity = radio75022;
   }

   @Override
   public void onReceive(Context context,
         Intent intent) {

      String action = intent.getAction();
      // Checked once per broadcast. It is also false while the activity has no service or no
      // playlist, so nothing is updated before the service is bound.
      boolean isPlayingPlaylist = activity.isPlayingPlaylist();
      if (isPlayingPlaylist) {
         if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
            String playbackStateText = intent
                  .getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
            intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);
            // valueOf throws when the STATE extra is missing or names no known state.
            PlaybackState playbackState = PlaybackState.valueOf(playbackStateText);
            switch (playbackState) {
               case Playing:
                  activity.updatePlaybackUi();
                  activity.updatePlayPauseButtons(true);
                  if (activity.timeBlink != null
                        && activity.currentTimeView != null) {
                     activity.timeBlink.stop();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  break;
               case Stopped:
                  // Only the Stopped case looks the seek bar up again after onStop has dropped the
                  // cached reference; the other cases skip the bar while it is null.
                  if (activity.seekBar == null) {
                     activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                  }
                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setTimeText("0:00");
                  activity.updatePlayPauseButtons(false);
                  if (activity.timeBlink != null
                        && activity.currentTimeView != null) {
                     activity.timeBlink.stop();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  // On stop the title is cleared, unless it already shows the no_track text.
                  if (activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                     activity.setTrackTitle("");
                  }
                  break;
               // Preparing resets the seek bar and the time to zero and shows pause at once,
               // before the player reports Playing.
               case Preparing:

                  // Without a service, the title keeps its previous text.
                  if (activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }

                  activity.updatePlayPauseButtons(true);
                  if (activity.timeBlink != null
                        && activity.currentTimeView != null) {
                     activity.timeBlink.stop();
                     activity.currentTimeView.setVisibility(View.VISIBLE);
                  }
                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setTimeText("0:00");

                  break;
               case Paused:

                  // Pause leaves the title, seek bar and time text as they were; only the buttons
                  // and the blink change.
                  activity.updatePlayPauseButtons(false);
                  if (activity.timeBlink != null) {
                     // The time blink runs while paused and is stopped by the other states.
                     activity.timeBlink.start();
                  }

                  break;
               default:
                  break;
            }

            // The list is redrawn after every state change so row indicators follow the player.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }

         }
         else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // SEEK_POSITION defaults to 0 when absent. Without a seek bar only the time text is
               // updated.
               int progress = intent.getIntExtra(
                     "com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
               // The same SEEK_POSITION value drives both the bar and the formatted time, so the
               // two always agree.
               activity.seekBar.setProgress(progress);
               activity.setTimeText(TimeFormatter.format(progress));
            }
            else {
               int progress = intent.getIntExtra(
                     "com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
               activity.setTimeText(TimeFormatter.format(progress));
            }
         }
         else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent
                  .getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
            boolean showNowPlayingText = nowPlayingText != null
                  && nowPlayingText.length() != 0;

            // An empty text shows no_track. A non-empty text is blanked while the service is
            // stopped and the title is not already no_track.
            if (!showNowPlayingText) {
               // A null extra and an empty extra are handled alike here.
               nowPlayingText = activity.getString(R.string.no_track);
            }
            else if (activity.audioService != null) {
               PlaybackState audioPlaybackState = activity.audioService.getState();
               // For example, text "Song" with the service Stopped and a title that is not
               // no_track is written as "", but the same text while Playing is shown as it is.
               if (audioPlaybackState == PlaybackState.Stopped
                     && activity.statusText != null
                     && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  nowPlayingText = "";
               }
            }
            activity.setTrackTitle(nowPlayingText);
         }
         else if ("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(action)) {
            // ignore
         }
         else if ("com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action)) {
            String errorMessage = intent
                  .getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the current title unchanged.
            if (errorMessage != null) {
               activity.setTrackTitle(errorMessage);
            }
         }
      }

   }
}
