/*
 * Keeps the activity's playback controls in step with the audio service by reacting to its
 * broadcasts. The receiver is built in onStart and registered for state, position,
 * now-playing-text, track and error actions, and it is unregistered in onStop. Each broadcast is
 * ignored unless the service's playlist matches the one the activity shows. A state change updates
 * the play/pause buttons, the time ticker, the elapsed time and the title, then redraws the list.
 * The other actions write the position text, the title or an error message straight to the
 * activity.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio75017$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields and views this receiver reads and updates; it is set once in the
	 * constructor.
	 */
	final Radio75017 activity;

	public Radio75017$AudioServiceReceiver(Radio75017 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist are dropped, so a service playing a different list
		// cannot change this screen.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED"
					.equals(action)) {
				final String stateStr = intent
						.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
				// valueOf throws if the state extra is missing or is not a PlaybackState name, so
				// the sender must always include a valid name.
				PlaybackState state = PlaybackState
						.valueOf(stateStr);
				switch (state) {
				// Preparing counts as playing: the pause button shows, the ticker starts and the
				// time and seek bar are reset to zero before playback begins.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if ((activity.currentTimeView != null)
							&& (activity.timeTicker != null)) {
						activity.timeTicker.start();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;

				case Stopped:
					// onStop clears the cached seek bar, so it is looked up again here before it
					// is reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if ((activity.currentTimeView != null)
							&& (activity.timeTicker != null)) {
						activity.timeTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is cleared after a stop, except when it already shows the no-track
					// text.
					if ((activity.statusText != null)
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					// These static option calls return constants and their results are ignored.
					Radio75017.usesSeekBar();
					Radio75017.showsElapsedTime();
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					if ((activity.currentTimeView != null)
							&& (activity.timeTicker != null)) {
						activity.timeTicker.start();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.timeTicker != null) {
						activity.timeTicker.stop();
					}
					break;

				default:
					break;
				}
				// The list is redrawn after every state change so its rows can show the new state.
				BaseAdapter adapt = (BaseAdapter) activity.getListAdapter();
				if (adapt != null) {
					adapt.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra counts as 0, which shows as the start of the track.
					int seekPos = intent.getIntExtra(
							"com.mivorio.dev260045.app399342.extra.SEEK_POSITION",
							0);
					activity.seekBar.setProgress(seekPos);
					activity.setTimeText(TimeFormatter.format(seekPos));
				} else {
					Radio75017.showsElapsedTime();
					int seekPos = intent.getIntExtra(
							"com.mivorio.dev260045.app399342.extra.SEEK_POSITION",
							0);
					activity.setTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Radio75017.showsNowPlayingText();
				CharSequence nowPlayingText = intent
						.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
				// A null or empty text becomes the no-track string. Otherwise the text is blanked
				// while the service is stopped, unless the title already shows no-track.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlaybackState.Stopped)
						&& (activity.statusText != null)
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText.toString());
			} else if ("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Track changes need no handling here.
			} else if ("com.mivorio.dev260045.app399342.broadcast.ERROR"
					.equals(action)) {
				final String errorMsgStr = intent
						.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title unchanged.
				if (errorMsgStr != null) {
					activity.setTrackTitle(errorMsgStr);
				}
			}
		}
	}
}
