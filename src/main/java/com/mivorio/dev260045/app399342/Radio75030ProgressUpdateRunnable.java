/*
 * Drives the once-a-second position display: each run reads the service position into the seek bar
 * and time text and reposts positionUpdater after 1000 ms only while playing.
 */
package com.mivorio.dev260045.app399342;

final class Radio75030ProgressUpdateRunnable implements Runnable {
  final Radio75030 radio;

  Radio75030ProgressUpdateRunnable(Radio75030 activity) {
    radio = activity;
  }

  @Override
  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int position = radio.audioService.getPosition();
        // -1 displays as "0:00" while the seek bar still receives -1.
        if (position != -1) {
          radio.seekBar.setProgress(position);
          radio.setTimeText(TimeFormatter.format(position));
        } else {
          radio.seekBar.setProgress(position);
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
        }
      } else {
        // Here the repost goes through currentTimeView, so that view must exist when there is no
        // seek bar.
        Radio75030.showsElapsedTime();
        int position = radio.audioService.getPosition();
        if (position != -1) {
          radio.setTimeText(TimeFormatter.format(position));
        } else {
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
        }
      }
    }
  }
}
