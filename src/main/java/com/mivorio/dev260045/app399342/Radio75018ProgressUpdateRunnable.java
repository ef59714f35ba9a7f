package com.mivorio.dev260045.app399342;

/**
 * Updates the track progress and the position of the track progress indicator for the currently playing
 * track, and reschedules itself while playback continues.
 */
final class Radio75018ProgressUpdateRunnable implements Runnable {

	final Radio75018 radio;
	
	Radio75018ProgressUpdateRunnable(Radio75018 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // Update the seek bar if it is available
                final int ms = radio.audioService.getPosition();
                // -1 means the position is unavailable
                if (ms != -1) {
                    radio.seekBar.setProgress(ms);
                    // The position in milliseconds drives both the seek bar and the text from
                    // TimeFormatter.format.
                    radio.setTimeText(TimeFormatter.format(ms));
                } else {
                    radio.seekBar.setProgress(ms);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Reposts itself every 1000 ms only while playing. Once playback stops or
                    // pauses, the chain ends until progressUpdater is posted again.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the time text is updated
                Radio75018.showsElapsedTime();
                final int ms = radio.audioService.getPosition();
                if (ms != -1) {
                    radio.setTimeText(TimeFormatter.format(ms));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Without a seek bar, the repost goes through currentTimeView.
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
	}
	
}
