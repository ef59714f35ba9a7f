/*
 * Shows the audio service's playback position, on the progress bar when there is one, otherwise
 * only as time text. While playing, it posts the activity's progressUpdater again one second
 * later.
 */
package com.mivorio.dev260045.app399342;

/**
 * Progress bar handler.
 */
final class Radio75023ProgressRunnable implements Runnable {

	/** Activity for which we do the progress updates. */
	final Radio75023 radio;

	Radio75023ProgressRunnable(Radio75023 activity) {
		this.radio = activity;
	}

	@Override
	public final void run() {
		if(this.radio.audioService != null) {
			if(this.radio.progressBar != null) {
				int position = this.radio.audioService.getPosition();
				// A position of -1 shows "0:00". The bar still receives -1 as its progress.
				if(position != -1) {
					this.radio.progressBar.setProgress(position);
					this.radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					this.radio.progressBar.setProgress(position);
					this.radio.setCurrentTimeText("0:00");
				}

				if(this.radio.audioService.isPlaying()) {
					// Reposting only while playing, every 1000 ms, ends the update chain once
					// playback stops or pauses.
					this.radio.progressBar.postDelayed(this.radio.progressUpdater, 1000L);
				}
			} else {
				// Without a progress bar, only the time text updates, and the next update is
				// posted on timeView.
				Radio75023.showsElapsedTime();
				int position = this.radio.audioService.getPosition();
				if(position != -1) {
					this.radio.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					this.radio.setCurrentTimeText("0:00");
				}

				if(this.radio.audioService.isPlaying()) {
					this.radio.timeView.postDelayed(this.radio.progressUpdater, 1000L);
				}
			}
		}
	}
}
