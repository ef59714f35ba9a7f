/*
 * Turns the audio service's broadcasts into screen updates on the activity it was built with. A
 * broadcast is dropped unless the service holds a playlist matching the activity's own. Otherwise
 * the action picks one branch. State changes set the play and pause buttons, the blinking time
 * text, the seek bar and the title. Position changes move the seek bar and time text, now-playing
 * text changes set the title, and errors show their message as the title.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio75025$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio75025 activity;
		
	public Radio75025$AudioServiceReceiver(Radio75025 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A broadcast that arrives while the service is on another playlist, or before the service
		// is bound, changes nothing on screen.
		if (activity.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
				intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws when the state extra is missing or names no constant, so
				// senders must include a valid state name.
				switch (PlaybackState.valueOf(stateString)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;

					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;

					case Stopped:
						activity.resetPosition();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						if (activity.statusText != null) {
							// A stopped track blanks the title, except when the title already
							// shows the no-track text.
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
						break;

					default:
						break;
				}
				// After any state change the list is redrawn so its rows can reflect the new
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
				// An empty text falls back to the no-track string. A non-empty one is blanked
				// instead when the service is stopped and the title is not already the no-track
				// text.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Stopped) {
						if (activity.statusText != null  &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
