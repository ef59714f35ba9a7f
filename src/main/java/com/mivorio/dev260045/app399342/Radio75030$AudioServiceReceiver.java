/*
 * Mirrors audio service broadcasts onto the activity's playback controls. Every broadcast is
 * dropped unless activity.isPlaylistActive() holds, meaning the playlist on screen matches the one
 * the service plays. State changes reset or refresh the seek bar, time text, play/pause buttons
 * and the time blinker, then redraw the list. Position broadcasts move the seek bar and the time.
 * Now-playing text and error broadcasts set the title. The receiver reads and writes the
 * activity's package-visible fields, such as seekBar, timeBlink, currentTimeView and statusText,
 * directly.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio75030$AudioServiceReceiver extends BroadcastReceiver {

    final Radio75030 activity;

    public Radio75030$AudioServiceReceiver(Radio75030 activity) {
        this.activity = activity;
    }

    /**
     * valueOf is an exact, case-sensitive name match. "Playing" maps to the constant of that name,
     * while "playing", an unknown name or a missing extra gives null instead of an exception.
     */
    private static PlaybackState parseState(String value) {
        if (value == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts about a playlist other than the one shown never touch this screen.
        if (activity.isPlaylistActive()) {
            if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);
                PlaybackState state = parseState(value);
                // An unreadable state ends handling here, so the list adapter is not refreshed
                // either.
                if (state == null) {
                    return;
                }

                switch (state) {
                    case Stopped:
                        // The activity sets seekBar to null in onStop, so it is looked up again
                        // before being reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");

                        activity.updatePlayPause(false);

                        // The time view is forced visible only when both the blinker and the view
                        // exist.
                        if (activity.timeBlink != null && activity.currentTimeView != null) {
                            activity.timeBlink.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only when it is not already the "no track" text, so
                        // that placeholder survives a stop. A null statusText also leaves the
                        // title as it is.
                        if (activity.statusText != null && !activity.statusText.equals(
                                activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    // Paused starts timeBlink, which blinks the time while playback waits.
                    case Paused:
                        activity.updatePlayPause(false);

                        if (activity.timeBlink != null) {
                            activity.timeBlink.start();
                        }
                        break;

                    // The service's composite now-playing text becomes the title, and the position
                    // is reset to 0:00 before playback starts.
                    case Preparing:
                        if (activity.audioService != null) {
                            String compositeTitle = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(compositeTitle);
                        }
                        // The pause button shows here because isPlaylistActive() already held at
                        // the top of onReceive.
                        activity.updatePlayPause(true);

                        if (activity.timeBlink != null && activity.currentTimeView != null) {
                            activity.timeBlink.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // Unlike the Stopped case, a null seekBar is not looked up again here.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    case Playing:
                        // This reads the current position from the service and, while it is
                        // playing, schedules positionUpdater.
                        activity.refreshPlaybackUi();

                        activity.updatePlayPause(true);

                        if (activity.timeBlink != null && activity.currentTimeView != null) {
                            activity.timeBlink.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                // Each recognised state ends here, so the list rows can redraw for the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra counts as 0. The time text is updated whether or
                    // not the seek bar exists.
                    int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);

                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);

                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String compositeTitle = intent.getStringExtra(
                        "com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");

                // Null or empty text becomes the "no track" string. Non-empty text is blanked
                // instead when the service is Stopped and the screen shows something other than
                // "no track". For example, "Song A" arriving after a stop, while the title reads
                // "Song B", yields "".
                if (compositeTitle == null || compositeTitle.length() == 0) {
                    compositeTitle = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        compositeTitle = "";
                    }
                }

                activity.setTrackTitle(compositeTitle);
            } else if ("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
