/*
 * Updates the elapsed time from the playback service's position, using both the seek bar and the
 * time text when a seek bar exists, and only the text otherwise. A position of -1 resets the text
 * to 0:00. While the service is playing, radio.timeUpdater is posted again after 1000 ms, so the
 * repeats end once playback stops.
 */
package com.mivorio.dev260045.app399342;

final class Radio75031ProgressRunnable implements Runnable {
  final Radio75031 radio;

  Radio75031ProgressRunnable(Radio75031 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int pos = radio.audioService.getPosition();
        if (pos != -1) {
          radio.seekBar.setProgress(pos);
          radio.setTimeText(
              TimeFormatter.format(pos));
        } else {
          radio.seekBar.setProgress(pos);
          radio.setTimeText("0:00"); //Just reset the display to 0:00
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.timeUpdater, 1000);
        }
      } else {
        Radio75031.showsElapsedTime();
        int pos = radio.audioService.getPosition();
        if (pos != -1) {
          radio.setTimeText(
              TimeFormatter.format(pos));
        } else {
          radio.setTimeText("0:00"); //Just reset the display to 0:00
        }
        if (radio.audioService.isPlaying()) {
          // Without a seek bar the repost goes through timeCurrentView, so that view must be
          // non-null here.
          radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
        }
      }
    }
  }
}
