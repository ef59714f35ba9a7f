/*
 * Refreshes the activity's seek bar and elapsed-time text from the bound service's position, then
 * posts the activity's positionUpdater again one second later while the service still reports
 * playing, so the refresh repeats until playback stops. Without a seek bar, only the time text
 * changes and the repost goes through the time view.
 */
package com.mivorio.dev260045.app399342;

/** Updates the seek bar and the elapsed time, repeating every second while playing. */
/* package */ final class Radio75024ProgressUpdater implements Runnable {

	final Radio75024 radio;

	/* package */ Radio75024ProgressUpdater(Radio75024 radio) {
		this.radio = radio;
	}

	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 shows as 0:00, while the seek bar is still given -1.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				Radio75024.showsElapsedTime();
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					radio.setCurrentTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
