package com.mivorio.dev260045.app399342;

import android.view.View;


final class TimeBlinker implements Runnable {
    final Radio75019 activity;

    TimeBlinker(Radio75019 radio75019) {
        this.activity = radio75019;
    }

    // Toggles the time view's visibility on each run.
    public final void run() {
        boolean toggled = false;
        // With no time view the flag is not flipped, so blinking resumes in the same phase.
        if (this.activity.currentTimeView != null) {
            // blinkVisible is the blink phase. True shows the view and false
            // hides it (INVISIBLE keeps its layout space).
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.activity.blinkVisible) {
                toggled = true;
            }
            this.activity.blinkVisible = toggled;
        }
    }
}
