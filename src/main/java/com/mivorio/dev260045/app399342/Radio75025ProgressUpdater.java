/*
 * Refreshes the activity's seek bar and elapsed-time text from the bound service's position, then
 * posts the activity's timeUpdater again one second later while the service still reports playing,
 * so the refresh repeats until playback stops. Without a seek bar, only the time text changes and
 * the repost goes through timeCurrentView.
 */
package com.mivorio.dev260045.app399342;

/** Updates the seek bar and the elapsed time, repeating every second while playing. */
/* package */ final class Radio75025ProgressUpdater implements Runnable {

	final Radio75025 radio;

	/* package */ Radio75025ProgressUpdater(Radio75025 radio) {
		this.radio = radio;
	}

	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 shows as 0:00, while the seek bar is still given -1.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.timeUpdater, 1000);
				}
			} else {
				Radio75025.showsElapsedTime();
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
				}
			}
		}
	}
}
