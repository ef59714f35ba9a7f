/*
 * Turns the audio service's broadcasts into updates of the Radio75028 screen. It reads and writes
 * the activity's package-level fields (audioService, seekBar, statusText) and calls its static
 * helpers. Each broadcast is ignored unless the activity's playlist matches the playlist the
 * service holds. State changes drive the play/pause buttons, the position ticker and the title,
 * and then redraw the list. Position, now-playing text and error broadcasts each update a single
 * label. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio75028$AudioServiceReceiver extends BroadcastReceiver {
    final Radio75028 activity;

    public Radio75028$AudioServiceReceiver(Radio75028 radio75028) {
        super();
        activity = radio75028;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The service may be playing a playlist that belongs to another screen, so every branch is
        // gated on the playlist match and such broadcasts leave this screen untouched.
        if (activity.isPlayingOurPlaylist()) {
            if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
                String name = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing, and
                // IllegalArgumentException when it names no PlaybackState constant.
                PlaybackState state = PlaybackState.valueOf(name);

                switch (state) {
                    case Playing:
                        Radio75028.hasSeekBar();
                        Radio75028.showsCurrentTime();
                        activity.refreshNowPlaying();
                        // Passing true hides play and shows pause, since the playlist match has
                        // already been checked above.
                        Radio75028.callUpdatePlayPauseButtons(activity, true);
                        Radio75028.startTimeTicker(activity);
                        break;
                    case Paused:
                        Radio75028.callUpdatePlayPauseButtons(activity, false);
                        Radio75028.pauseTimeTicker(activity);
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            // A track is loading, so the title comes from the service's
                            // now-playing text and the progress and time restart from 0:00.
                            // Without this reset the previous track's position would stay on
                            // screen.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        Radio75028.callUpdatePlayPauseButtons(activity, true);
                        Radio75028.startTimeTicker(activity);

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        Radio75028.callSetTimeText(activity, "0:00");
                        break;
                    case Stopped:
                        Radio75028.resetSeekBar(activity);
                        Radio75028.callUpdatePlayPauseButtons(activity, false);
                        Radio75028.pauseTimeTicker(activity);

                        // The title is blanked on stop unless it already shows the no-track
                        // string; while statusText is still null the title is left alone.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R
                            .string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        // do nothing
                }

                // Rows are redrawn after every state change so the list reflects the new playback
                // state. A null adapter, before the playlist is bound, is skipped.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // SEEK_POSITION is in milliseconds and defaults to 0. The value moves the seek
                    // bar and is formatted by TimeFormatter for the time label.
                    int position_millisecs = intent.getIntExtra(
                        "com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position_millisecs);
                    Radio75028.callSetTimeText(activity, Radio75028.formatTime(position_millisecs));
                } else {
                    Radio75028.showsCurrentTime();
                    // Without a seek bar only the time label is updated.
                    int position_millisecs = intent.getIntExtra(
                        "com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    Radio75028.callSetTimeText(activity, Radio75028.formatTime(position_millisecs));
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio75028.showsNowPlayingText();

                String message = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");

                // A missing or empty text shows the no-track string. Otherwise, if the service is
                // stopped and the title does not already read no-track, the title is cleared. For
                // example, text "Song A" with a Stopped service and a current title of "Song B"
                // gives an empty title.
                if ((message == null) || (message.length() == 0)) {
                    message = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null) && (activity.audioService.getState() ==
                    PlaybackState.Stopped) &&
                    ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))) {
                    message = "";
                }

                activity.setTrackTitle(message);
            } else if (!"com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(action)
                && "com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this body; TRACK_CHANGED matches no branch and has no effect.
                // A null error message leaves the title as it is.
                String error = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");

                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
