/*
 * Turns playback broadcasts from the audio service into changes to the screen's play and pause
 * buttons, seek bar, elapsed time and track title. The receiver holds the screen it was built with
 * and reads and writes that screen's package-visible fields and helpers directly. Registered
 * through registerReceiver without a handler, it runs on the main thread, so those widget calls
 * are allowed. Every broadcast is dropped unless the service holds a playlist matching the
 * screen's, so playback of another list never changes this screen. State changes are parsed into a
 * PlaybackState and handled per state, then the list is redrawn; position, title and error
 * broadcasts each update one widget.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio75039$AudioServiceReceiver extends BroadcastReceiver {

    final Radio75039 activity;

    /**
     * The screen creates one of these in onStart and registers it for five playback actions, and
     * onStop unregisters it, so the screen's fields are only touched between those two calls.
     */
    public Radio75039$AudioServiceReceiver(final Radio75039 outerClass) {
        this.activity = outerClass;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The action tells which message has been posted
            final String intentAction = intent.getAction();

        // Don't respond when this activity's playlist isn't the one playing
        if (!activity.isPlayingPlaylist()) {
            // isPlayingPlaylist is false when either the service handle or the screen's playlist
            // is null, so broadcasts that arrive before the service connection is made are dropped
            // as well.
            return;
        }

        // Test for different messages
            if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(intentAction)) {

                final String playState = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);

                // A missing or unknown state name yields null, and the broadcast ends here before
                // any widget or the adapter is touched.
                final PlaybackState newState = parseState(playState);
                if (newState == null) {
                    return;
                }

                switch (newState) {
                    // Preparing shows the pause button only if the playlist still matches, since
                    // updatePlayPauseButtons checks that itself. It resets the seek bar and time
                    // to zero and stops the paused-time blinking.
                    case Preparing:
                        if (activity.audioService != null) {
                // Show the new title as soon as the state changes
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                activity.updatePlayPauseButtons(true);
                if (activity.timeBlink != null
                        && activity.currentTimeView != null) {
                    activity.timeBlink.stop();
                    // The time view is forced visible after the blinking stops, so it is shown
                    // whatever state the blinking left it in.
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setTimeText("0:00");
                        break;

                    case Playing:
                // refreshPlaybackUi sets the time from the service position and, while the service
                // is playing, schedules the next position update.
                activity.refreshPlaybackUi();

                activity.updatePlayPauseButtons(true);
                if (activity.timeBlink != null
                        && activity.currentTimeView != null) {
                    activity.timeBlink.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
                        break;

                    case Paused:
                // Paused shows the play button and starts the blink poller, so the elapsed time
                // flashes while the position does not advance.
                activity.updatePlayPauseButtons(false);
                if (activity.timeBlink != null) {
                    activity.timeBlink.start();
                }
                        break;

                    case Stopped: {
                        // Set seek bar to beginning
                        if (activity.seekBar == null) {
                            // onStop clears seekBar, so it is looked up again from the layout
                            // before it is reset to the start.
                            activity.seekBar = (SeekBar) activity
                                    .findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        // Show the time is reset
                        activity.setTimeText("0:00");

                        // Show the play button
                        activity.updatePlayPauseButtons(false);

                        // No blinking for new state
                        if (activity.timeBlink != null
                                && activity.currentTimeView != null) {
                            activity.timeBlink.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Cleanup
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity
                                        .getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }

                    default:
                        // Ignore
                        break;
                }

                // Every state that gets past parsing, including the ignored ones, ends by
                // redrawing the list so that rows can show the new playing state.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (activity.seekBar != null) {
                    // The seek position defaults to 0 when the extra is missing. The seek bar is
                    // moved only while it is attached, but the time text is updated in both
                    // branches because setTimeText finds its own view.
                    final int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    final int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                // Display a new title
                String trackTitle = intent
                        .getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
                // A null or empty title falls back to the no-track string. A non-empty title is
                // replaced by an empty one when the service reports Stopped and the screen is not
                // showing the no-track string, which matches the cleanup done for the Stopped
                // state.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null) {
                    final PlaybackState playState = activity.audioService.getState();
                    if (playState == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }
                activity.setTrackTitle(trackTitle);
            } else if ("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(intentAction)) {
            // Nothing to do for this
            } else if ("com.mivorio.dev260045.app399342.broadcast.ERROR".equals(intentAction)) {
                // A missing error message leaves the current title in place, and the error text
                // does not replace statusText unless it is present.
                final String errorMessage = intent
                        .getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");

                // Display this instead of track name/description
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        
    }

    /**
     * Maps a state name to its PlaybackState constant by exact, case-sensitive name. It returns
     * null for a null or unknown name instead of letting valueOf throw inside onReceive.
     */
    private static PlaybackState parseState(final String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(name);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }
}
