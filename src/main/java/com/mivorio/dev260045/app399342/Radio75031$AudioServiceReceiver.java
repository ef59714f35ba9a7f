/*
 * Updates the player screen from the audio service's playback broadcasts, but only while that
 * service is playing this activity's playlist; broadcasts about any other playlist are dropped. It
 * reads the activity's fields (audioService, seekBar, statusText) directly and calls its helpers
 * to change the track title, the time text, the play/pause buttons and the blinking of the
 * position. A state change also makes the list adapter redraw its rows against the new state.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio75031$AudioServiceReceiver extends BroadcastReceiver {
    final Radio75031 activity;

    public Radio75031$AudioServiceReceiver(Radio75031 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The gate is isPlayingThisPlaylist, which needs a service and a playlist that matches the
        // service's, so every broadcast that arrives before binding completes is ignored.
        if(this.activity.isPlayingThisPlaylist()) {
            BaseAdapter adapter;
            if("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant, and NullPointerException when the STATE extra is absent, so a sender
                // must always put a valid state name here.
                switch(PlaybackState.valueOf(newState)) {
                    // A track is starting: show its title, show the pause button, end any pause
                    // blink and reset both the seek bar and the time text to zero.
                    case Preparing:
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        Radio75031.stopTimeBlink(this.activity);
                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        Radio75031.resetSeekBar(this.activity);
                        this.activity.updatePlayPauseButtons(false);
                        Radio75031.stopTimeBlink(this.activity);
                        // When stopped, the title is cleared unless it already shows the no-track
                        // text, so that placeholder survives a stop.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        Radio75031.stopTimeBlink(this.activity);
                        break;
                    // Paused keeps the last position on screen but starts the activity's
                    // PositionPoller so the time text blinks.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        Radio75031.startTimeBlink(this.activity);
                        break;
                    default:
                        break;
                }

                // notifyDataSetChanged makes the list rebuild every visible row for the new
                // playback state.
                adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action)) {
                // The same position value is used as seek bar progress and as input to
                // TimeFormatter.format, so the bar's maximum must be in the same units; the time
                // text is still updated when no seek bar is found.
                if(this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    this.activity.setTimeText(TimeFormatter.format(position));
                }
            } else if("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
                // A non-empty text is blanked while the service is stopped and the title isn't the
                // no-track text, matching what the Stopped case shows; an empty or missing text
                // becomes the no-track string.
                if(nowPlayingText != null && nowPlayingText.length() != 0) {
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(nowPlayingText);
            } else if(!"com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(action)) {
                if("com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
                    if(errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }
}
