/*
 * Updates the Radio75023 activity from the audio service's broadcasts, but only while the activity
 * reports itself active. State changes drive the play/pause buttons, the time blink and the
 * progress display, then redraw the list. Position changes move the progress bar and the time
 * text. Now-playing and error broadcasts set the title.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio75023$AudioServiceReceiver extends BroadcastReceiver {
    final Radio75023 activity;

    public Radio75023$AudioServiceReceiver(Radio75023 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isActive()) {
            if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState, and NullPointerException when the state extra is missing.
                PlaybackState state = PlaybackState.valueOf(stateText);
                switch (state) {
                    // Preparing shows the service's now-playing text, stops the blink and zeroes
                    // the progress and time, so a new track starts from "0:00".
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.progressBar != null) {
                            activity.progressBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // Stopped clears the title unless it already reads as the no-track string,
                        // so that placeholder stays on screen.
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateControls();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    // Paused is the only state that starts the time blink; Preparing, Stopped and
                    // Playing stop it, and any other state leaves it as it is.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlink();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state broadcast, including states the switch
                // ignores.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.progressBar != null) {
                    // The seek position defaults to 0 when the extra is absent. The time text is
                    // updated whether or not a progress bar exists.
                    int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes the no-track string. A non-empty text is blanked
                // when the service is stopped and the title is not already the no-track string,
                // matching the Stopped case.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
