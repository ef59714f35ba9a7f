/*
 * Mirrors audio-service broadcasts on the Radio75033 screen. Each broadcast is routed by its
 * action string, and every action is ignored unless the activity's playlist matches the service's
 * playlist. State changes drive the play/pause buttons, seek bar, time text and blinking time
 * display, and then redraw the list. Position changes update the seek bar and the time text, while
 * now-playing text and error messages go to the track title. The receiver reads and writes the
 * activity's package-visible fields directly, so it relies on being called on the main thread,
 * which is where a receiver registered without a handler runs.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio75033$AudioServiceReceiver extends BroadcastReceiver {
    public Radio75033$AudioServiceReceiver(final Radio75033 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Activity whose views and fields this receiver updates; it is fixed at construction.
     */
    final Radio75033 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts sent while the service holds a different list are dropped, so another
        // playlist's state never reaches this screen.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED"
                    .equals(action)) {
                String state =
                    intent.getStringExtra(
                        "com.mivorio.dev260045.app399342.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a STATE that names no PlaybackState
                // constant, and NullPointerException when the STATE extra is missing.
                switch (PlaybackState.valueOf(state)) {
                    case Playing:
                        activity.updateProgress();
                        activity.updatePlayPauseButtons(true);
                        // Stops the blink that Paused starts and makes the time view visible
                        // again, so playback never resumes with the time hidden.
                        if ((activity.timeCurrentView != null) && (activity.timeBlink != null)) {
                            activity.timeBlink.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Stopped:
                        // onStop clears seekBar, so the bar is looked up again before it is reset
                        // to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.timeCurrentView != null) && (activity.timeBlink != null)) {
                            activity.timeBlink.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only when it shows something other than the
                        // no-track text, so that placeholder stays on screen.
                        if ((activity.statusText != null)
                                && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeBlink != null) {
                            activity.timeBlink.start();
                        }
                        break;
                    // A new track is being prepared: the title takes the service's now-playing
                    // text, the buttons switch to pause, and the position resets to 0:00 before
                    // any POSITION_CHANGED arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if ((activity.timeCurrentView != null) && (activity.timeBlink != null)) {
                            activity.timeBlink.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    default:
                        break;
                }

                // Every state change redraws the rows, so each row's play state follows the
                // service.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // Both branches read SEEK_POSITION with a default of 0. Only the seek bar update
                // depends on the bar having been found; the time text is always set.
                if (activity.seekBar != null) {
                    int seekPosition =
                        intent.getIntExtra(
                            "com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter
                            .format(seekPosition));
                } else {
                    int elapsed =
                        intent.getIntExtra(
                            "com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter
                            .format(elapsed));
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String title = intent.getStringExtra(
                        "com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string. Otherwise, a stopped service
                // with a real title on screen gets a blank title, which matches the Stopped case
                // above.
                if ((title == null) || (title.length() == 0)) {
                    title = activity.getString(R.string.no_track);
                } else {
                    if ((activity.audioService != null)
                        && (activity.audioService.getState() == PlaybackState.Stopped)
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            title = "";
                    }
                }

                activity.setTrackTitle(title);
            } else if ("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED"
                    .equals(action)) {
            } else if ("com.mivorio.dev260045.app399342.broadcast.ERROR"
                    .equals(action)) {
                String errorMessage = intent.getStringExtra(
                        "com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the current title in place.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
