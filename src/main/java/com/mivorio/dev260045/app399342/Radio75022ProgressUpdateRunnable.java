/*
 * Refreshes the elapsed playback time while the service plays. Each run reads the position, writes
 * it to the seek bar if there is one and to the time text. It then reposts updateTimeRunnable 1000
 * ms later only while playing, so the loop ends by itself when playback stops.
 */
package com.mivorio.dev260045.app399342;

final class Radio75022ProgressUpdateRunnable implements Runnable {
    final Radio75022 radio;
    
    Radio75022ProgressUpdateRunnable(final Radio75022 radio) {
        this.radio = radio;
    }
    
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int position = radio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000L);
                }
            }
            else {
                Radio75022.showsElapsedTime();
                final int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Without a seek bar, the repost goes through currentTimeView instead.
                    radio.currentTimeView.postDelayed(radio.updateTimeRunnable, 1000L);
                }
            }
        }
    }
}
