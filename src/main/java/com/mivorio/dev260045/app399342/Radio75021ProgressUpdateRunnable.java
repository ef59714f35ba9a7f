/*
 * One tick of the elapsed-time display. It reads the AudioService position and shows it formatted,
 * or "0:00" when the service reports -1. It writes to the seek bar when one exists and always to
 * the time text. While the service is playing it reposts radio.updateTimeRunnable 1000 ms later,
 * on the seek bar or else on the time view, so the loop ends when playback stops. Nothing happens
 * while audioService is null.
 */
package com.mivorio.dev260045.app399342;

final class Radio75021ProgressUpdateRunnable implements Runnable {
    final Radio75021 radio;
    
    Radio75021ProgressUpdateRunnable(final Radio75021 radio) {
        this.radio = radio;
    }
    
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int position = radio.audioService.getPosition();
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
                Radio75021.showsElapsedTime();
                final int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.updateTimeRunnable, 1000L);
                }
            }
        }
    }
}
