/*
 * Keeps Radio75034's time display current: each run reads the service position, sets the seek bar
 * if there is one and the time text, and schedules positionUpdater again after 1000 ms only while
 * the service reports playing.
 */
package com.mivorio.dev260045.app399342;

final class Radio75034ProgressRunnable implements Runnable {
    final Radio75034 radio;

    Radio75034ProgressRunnable(Radio75034 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Without a service the run does nothing and does not repost, ending the loop.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // -1 is shown as "0:00"; the seek bar still gets -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Once playback stops the chain is not renewed.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // With no seek bar the timer reposts on timeCurrentView, which must then be
                // non-null.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
