/*
 * Each run copies the player service's position into the seek bar and time text, then reposts
 * itself one second later while the service is playing, so updates stop when playback stops.
 */
package com.mivorio.dev260045.app399342;

final class Radio75028ProgressUpdateRunnable implements Runnable {
  final Radio75028 radio;

  Radio75028ProgressUpdateRunnable(Radio75028 activity) {
    radio = activity;
  }

  @Override
  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int position = radio.audioService.getPosition();
        // A position of -1 shows "0:00", yet -1 still goes to setProgress.
        if (position != -1) {
          radio.seekBar.setProgress(position);
          Radio75028.callSetTimeText(radio, Radio75028.formatTime(position));
        } else {
          radio.seekBar.setProgress(position);
          Radio75028.callSetTimeText(radio, "0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
        }
      } else {
        // Without a seek bar the next run is posted on currentTimeView, which then must be
        // non-null.
        Radio75028.showsCurrentTime();
        int position = radio.audioService.getPosition();
        if (position != -1) {
          Radio75028.callSetTimeText(radio, Radio75028.formatTime(position));
        } else {
          Radio75028.callSetTimeText(radio, "0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
        }
      }
    }
  }
}
