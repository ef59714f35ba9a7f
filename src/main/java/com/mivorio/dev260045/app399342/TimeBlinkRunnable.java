package com.mivorio.dev260045.app399342;

import android.view.View;


final class TimeBlinkRunnable implements Runnable {
    final Radio75020 activity;

    TimeBlinkRunnable(Radio75020 radio75020) {
        this.activity = radio75020;
    }

    // Toggles the time view's visibility on each run.
    public final void run() {
        boolean toggled = false;
        // With no time view the flag is not flipped, so blinking resumes in the same phase.
        if (this.activity.timeView != null) {
            // blinkVisible is the blink phase. True shows the view and false hides it
            // (INVISIBLE keeps its layout space).
            if (this.activity.blinkVisible) {
                this.activity.timeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeView.setVisibility(View.INVISIBLE);
            }
            if (!this.activity.blinkVisible) {
                toggled = true;
            }
            this.activity.blinkVisible = toggled;
        }
    }
}
