/*
 * Turns audio-service broadcasts into updates of the owning Radio75038 screen. State changes
 * switch the play/pause buttons, seek bar, time text and blinking time display. Position
 * broadcasts move the seek bar and time, text broadcasts set the title, and error broadcasts show
 * their message as the title. Every broadcast is ignored unless the activity's playlist matches
 * the one the service is playing. The receiver holds the activity it was built with and reads and
 * writes that activity's package-visible fields directly.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receiver for messages from the audio service
 */
public class Radio75038$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor. onReceive reads and writes this activity's fields and views,
	 * and Radio75038 registers the receiver in onStart and unregisters it in onStop.
	 */
	final Radio75038 activity;

	public Radio75038$AudioServiceReceiver(Radio75038 activity) {
		super();
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Gate for all actions: isPlayingThisPlaylist is false when the service is unbound, the
		// activity has no playlist, or the service plays another playlist, and then the broadcast
		// changes nothing on this screen.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.mivorio.dev260045.app399342.extra.STATE");
				intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no PlaybackState
				// constant, so the sender must put an exact constant name such as "Playing".
				switch (PlaybackState.valueOf(stateName)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						// Stopping the blink and forcing the time view visible keeps the time from
						// being left hidden by a blink that was running during a pause.
						if (activity.timeBlink != null
								&& activity.currentTimeView != null) {
							activity.timeBlink.stop();
							activity.currentTimeView
									.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							// A newly prepared track starts at position zero, so the seek bar and
							// time are reset before any POSITION_CHANGED arrives.
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.timeBlink != null && activity.currentTimeView != null) {
							activity.timeBlink.stop();
							activity.currentTimeView
									.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Only the paused state starts the blink; every other handled state stops
						// it.
						if (activity.timeBlink != null) {
							activity.timeBlink.start();
						}
						break;
					case Stopped:
						// The seek bar field is cleared in Radio75038.onStop, so it is looked up
						// again here before being reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity
									.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.timeBlink != null
								&& activity.currentTimeView != null) {
							activity.timeBlink.stop();
							activity.currentTimeView
									.setVisibility(View.VISIBLE);
						}
						// The title is blanked after a stop, except when it already shows the
						// no-track string, so that placeholder stays.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Rows are redrawn after any state change so the list reflects the new playback
				// state of its items.
				final BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0; the time text is updated whether
					// or not the activity has a seek bar.
					final int seekPosition = intent.getIntExtra(
							"com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter
							.format(seekPosition));
				} else {
					final int seekPosition = intent.getIntExtra(
							"com.mivorio.dev260045.app399342.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter
							.format(seekPosition));
				}
			} else if ("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string. Otherwise, when the service
				// reports Stopped and the title is not that placeholder, the text becomes an empty
				// title, matching the Stopped branch above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Track changes need no handling here.
			} else if ("com.mivorio.dev260045.app399342.broadcast.ERROR"
					.equals(action)) {
				// Only a present error message replaces the title; a broadcast without one leaves
				// it unchanged.
				String error = intent
						.getStringExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
