/*
 * Shows the audio service's playback position on Radio75019 and repeats once a second while the
 * service plays. With a seek bar, the position also moves the bar and the repost goes through it.
 * Without one, only the time text changes and the repost goes through currentTimeView. Nothing
 * happens while no audio service is bound.
 */
package com.mivorio.dev260045.app399342;

final class PositionUpdater implements Runnable {
    final Radio75019 activity;

    PositionUpdater(Radio75019 radio75019) {
        this.activity = radio75019;
    }

    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int pos = this.activity.audioService.getPosition();
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setTimeText(TimeFormatter.format(pos));
                } else {
                    // A position of -1 reaches the seek bar unchanged, while the text falls back
                    // to 0:00.
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000);
                }
            } else {
                Radio75019.showsElapsedTime();
                int pos2 = this.activity.audioService.getPosition();
                if (pos2 != -1) {
                    this.activity.setTimeText(TimeFormatter.format(pos2));
                } else {
                    this.activity.setTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.currentTimeView.postDelayed(this.activity.progressRunnable, 1000);
                }
            }
        }
    }
}
