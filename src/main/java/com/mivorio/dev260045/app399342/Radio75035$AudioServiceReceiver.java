/*
 * Turns the audio service's broadcasts into updates of the radio screen's widgets and fields.
 * onReceive first checks that the service is playing the screen's own playlist and drops every
 * broadcast otherwise. It then branches on the action. State changes update the title, buttons,
 * seek bar and blinking time. Position changes move the seek bar and the time text, now-playing
 * text changes set the title, and errors show their message. It writes straight into the
 * package-visible fields of the Radio75035 it was built with.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio75035$AudioServiceReceiver extends BroadcastReceiver {
    final Radio75035 activity;

    public Radio75035$AudioServiceReceiver(Radio75035 radio75035) {
        super();
        this.activity = radio75035;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts that arrive while the service plays some other playlist are dropped, so the
        // screen never shows another playlist's state.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
                // Get the state and player type.
                String state = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the exact name of a PlaybackState constant, because
                // valueOf looks the constant up by name.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button and resets progress and time to zero while
                    // the track loads, taking the title from the service when it is bound.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        // Every handled state except Paused stops the blink and forces the time
                        // view visible, so the time is left showing rather than in whatever state
                        // the blink left it.
                        if (activity.timeBlink != null && activity.timeView != null) {
                            activity.timeBlink.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        // The activity nulls seekBar in onStop, so it is looked up again here
                        // before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayButtons(false);
                        if (activity.timeBlink != null && activity.timeView != null) {
                            activity.timeBlink.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        // Blanks the title after a stop unless it already shows the no-track text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        activity.refreshPlaybackUi();
                        activity.updatePlayButtons(true);
                        if (activity.timeBlink != null && activity.timeView != null) {
                            activity.timeBlink.stop();
                            activity.timeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case Paused: {
                        activity.updatePlayButtons(false);
                        // Only Paused starts the blink; the other handled states stop it.
                        if (activity.timeBlink != null) activity.timeBlink.start();
                        break;
                    }
                    default:
                        break;
                }
                // Redraws the list after any state change so that rows depending on playback state
                // are current.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar only the time text is updated.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);

                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");

                // Example: a null or empty text shows the no-track string. A non-empty text that
                // arrives while the service is Stopped and the title isn't the no-track string
                // blanks the title instead.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action)) {
                // A null message leaves the title unchanged.
                String message = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");

                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
