/*
 * Turns the audio service's broadcasts into changes on the Radio75034 screen. State broadcasts
 * drive the play/pause buttons, the time display and the track title, and position broadcasts move
 * the seek bar and time text. Now-playing and error broadcasts rewrite the title. Each broadcast
 * is dropped unless the activity's playlist matches the service's playlist, so events about
 * another playlist never reach this screen. The receiver reads and writes the activity's
 * package-visible fields (statusText, seekBar, audioService) directly, alongside the activity's
 * own methods.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * The broadcast receiver that the background audio service uses to communicate status and events with the activity.
 */
public class Radio75034$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose fields and methods each broadcast updates; it is fixed at construction.
     */
    final Radio75034 activity;

    /**
     * @param activity The activity that receives the updates.
     */
    public Radio75034$AudioServiceReceiver(Radio75034 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Checked once per broadcast, before the action is looked at; when it is false, every
        // action below is ignored.
        boolean isPlayingPlaylist = activity.isPlayingPlaylist();
        if (isPlayingPlaylist) {
            if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
                // valueOf throws if the STATE extra is missing or is not a PlaybackState constant
                // name; states not listed below fall into the empty default.
                switch (PlaybackState.valueOf(stateName)) {
                    case Playing:
                        activity.refreshPlaybackUi();
                        activity.updatePlayButtons(true);
                        activity.resumeTimeDisplay();
                        break;

                    case Paused:
                        activity.updatePlayButtons(false);
                        activity.pauseTimeDisplay();
                        break;

                    // Stopped rewinds the seek bar and time to zero, shows the play button, and
                    // ends any blinking left over from a pause.
                    case Stopped:
                        activity.resetPosition();
                        activity.updatePlayButtons(false);
                        activity.resumeTimeDisplay();
                        // Clears the title only when it shows something other than the no-track
                        // text, so "no track" stays on screen while a stale song title is blanked.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    // Preparing shows the pause button before audio starts and takes the title
                    // from the service; position goes back to 0:00 because the new track has no
                    // progress yet.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        activity.resumeTimeDisplay();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;

                    default:
                        break;
                }
                // Redraws the list after every state broadcast so that rows depending on playback
                // state are rebuilt.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra reads as 0, the start of the track; the seek bar is moved
                    // only when the activity has already looked it up, but the time text is set
                    // either way.
                    int seekPos = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    String text = TimeFormatter.format(seekPos);
                    activity.setTimeText(text);
                } else {
                    int seekPos = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    String text = TimeFormatter.format(seekPos);
                    activity.setTimeText(text);
                }
            } else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing text becomes the no-track string. A real title arriving
                // while the service is stopped is replaced by an empty string unless the screen
                // shows no-track. For example, "Song B" arriving while stopped with "Song A" on
                // screen yields an empty title; with no-track on screen, "Song B" is displayed.
                String nowPlaying = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do here.
            } else if ("com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title in place.
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
