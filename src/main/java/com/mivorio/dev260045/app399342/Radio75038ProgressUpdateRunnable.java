/*
 * Shows Radio75038's playback position as elapsed time, and on the seek bar when there is one.
 * While the service is playing, it posts radio.positionUpdater again one second later, so the
 * display ticks only during playback. Without an audioService it does nothing and schedules
 * nothing.
 */
package com.mivorio.dev260045.app399342;

/**
 * Updates playback progress indicators every second while playing.
 */
final class Radio75038ProgressUpdateRunnable implements Runnable {
	final Radio75038 radio;

	Radio75038ProgressUpdateRunnable(Radio75038 radio) {
		super();
		this.radio = radio;
	}

	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setCurrentTime(TimeFormatter.format(position));
				} else {
					// A position of -1 still goes to the seek bar unchanged, while the time text
					// falls back to 0:00.
					radio.seekBar.setProgress(position);
					radio.setCurrentTime("0:00");
				}
				// Once playback has stopped, no further post is made, so the one-second loop ends
				// here.
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
			} else {
				Radio75038.showsElapsedTime();
				int position = radio.audioService.getPosition();
				if (position != -1)
					radio.setCurrentTime(TimeFormatter.format(position));
				else
					radio.setCurrentTime("0:00");
				// With no seek bar, currentTimeView carries the delayed post instead.
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
			}
		}
	}
}
