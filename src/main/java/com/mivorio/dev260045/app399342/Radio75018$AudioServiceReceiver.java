/*
 * Updates the owning Radio75018 activity's controls from playback broadcasts: play/pause buttons,
 * the blinking time label, seek bar, track title and list. Every action is ignored unless the
 * activity's playlist matches the one the bound AudioService holds, so broadcasts about another
 * playlist leave this screen unchanged. STATE_CHANGED maps the state extra to a PlaybackState,
 * updates buttons and time, then redraws the list. POSITION_CHANGED writes the position to the
 * seek bar when present and always to the time text. NOW_PLAYING_TEXT_CHANGED and ERROR replace
 * the title.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio75018$AudioServiceReceiver extends BroadcastReceiver {
	final Radio75018 owner;

	public Radio75018$AudioServiceReceiver(Radio75018 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (owner.isPlayingPlaylist()) {
			if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
				intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);
				// The state extra must be the exact name of a PlaybackState constant; Enum.valueOf
				// throws for an unknown name and for a missing (null) extra.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Playing:
					Radio75018.isSeekingEnabled();
					Radio75018.showsElapsedTime();
					owner.updateNowPlaying();
					owner.updatePlayPauseButtons(true);
					owner.stopTimeBlink();
					break;
				case Paused:
					owner.updatePlayPauseButtons(false);
					owner.startTimeBlink();
					break;
				// A new track is starting, so the title is taken from the service and the seek bar
				// and time label go back to zero before position broadcasts arrive.
				case Preparing:
					if (owner.audioService != null)
						owner.setTrackTitle(owner.audioService.getNowPlayingText());
					owner.updatePlayPauseButtons(true);
					owner.stopTimeBlink();
					if (owner.seekBar != null)
						owner.seekBar.setProgress(0);
					owner.setTimeText("0:00");
					break;
				// The title is blanked on stop unless it currently shows the no-track placeholder,
				// which is kept.
				case Stopped:
					owner.resetPosition();
					owner.updatePlayPauseButtons(false);
					owner.stopTimeBlink();
					if (owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
						owner.setTrackTitle("");
					break;
				default:
					break;
				}
				// Runs after every state change so list rows are redrawn; the cast requires the
				// list adapter to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar only the time label shows the position.
				if (owner.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(position);
					owner.setTimeText(TimeFormatter.format(position));
				} else {
					Radio75018.showsElapsedTime();
					int position = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
					owner.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio75018.showsNowPlayingText();
				String statusText = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track string. When the service is
				// stopped and the title is not that placeholder, the title is blanked instead,
				// matching the Stopped case.
				if (statusText == null || statusText.length() == 0)
					statusText = owner.getString(R.string.no_track);
				else if (owner.audioService != null && owner.audioService.getState() == PlaybackState.Stopped
						&& owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)))
					statusText = "";
				owner.setTrackTitle(statusText);
			} else if ("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED".equals(action)) {
				// track changes need no handling here
			} else if ("com.mivorio.dev260045.app399342.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
				if (msg != null)
					owner.setTrackTitle(msg);
			}
		}
	}
}
