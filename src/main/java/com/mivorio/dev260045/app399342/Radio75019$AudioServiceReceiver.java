/*
 * Turns AudioService broadcasts into updates on the Radio75019 screen it was built with. It
 * ignores every broadcast unless the service is playing that screen's playlist. STATE_CHANGED sets
 * the buttons, progress timer, seek bar and title for the new PlaybackState, then redraws the
 * list. POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR
 * set the title. The screen registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio75019$AudioServiceReceiver
        extends BroadcastReceiver
{
    /**
     * The screen this receiver updates; all work goes through its package-private fields and
     * methods.
     */
    final Radio75019 radio;

    public Radio75019$AudioServiceReceiver(Radio75019 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts from a service playing another playlist are dropped, so they cannot overwrite
        // this screen's title, time or buttons.
        if (this.radio.isPlayingThisPlaylist())
        {
            if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name, so the service must send one
                // of the PlaybackState names.
                switch (PlaybackState.valueOf(stateName))
                {
                    // Preparing starts a track: the title comes from the service, pause is shown,
                    // the timer runs, and the seek bar and time restart at zero.
                    case Preparing:
                        if (this.radio.audioService != null)
                        {
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.startProgressTimer();
                        if (this.radio.seekBar != null)
                        {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        break;
                    // A stopped player clears the title unless the title already shows the
                    // no_track placeholder, which stays.
                    case Stopped:
                        this.radio.resetSeekBar();
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.stopProgressTimer();
                        if (this.radio.statusText != null
                                && !this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
                        {
                            this.radio.setTrackTitle("");
                        }
                        break;
                    // Playing refreshes the title and position from the service before it sets the
                    // buttons and starts the timer.
                    case Playing:
                        this.radio.refreshPlaybackUi();
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.startProgressTimer();
                        break;
                    case Paused:
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.stopProgressTimer();
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after each state change, whichever case ran.
                BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action))
            {
                // The seek bar may not have been looked up yet. The time text is updated in both
                // branches from the same position extra, which is 0 when absent.
                if (this.radio.seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
                    this.radio.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no_track placeholder. Non-empty text is blanked
                // when the service is stopped and the title is not the placeholder: a stopped
                // service with the title "Song" gets an empty title.
                if (text != null && text.length() != 0)
                {
                    if (this.radio.audioService != null
                            && this.radio.audioService.getState() == PlaybackState.Stopped
                            && this.radio.statusText != null
                            && !this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
                    {
                        text = "";
                    }
                }
                else
                {
                    text = this.radio.getString(R.string.no_track);
                }
                this.radio.setTrackTitle(text);
            }
            else if (!"com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    this.radio.setTrackTitle(message);
                }
            }
        }
    }
}
