package com.mivorio.dev260045.app399342;

import android.view.View;

/**
 * The time blink's task on Radio75033: it blinks the time view while playback is paused.
 */
final class Radio75033BlinkRunnable implements PositionPoller.Callback {
    final Radio75033 activity;

    Radio75033BlinkRunnable(Radio75033 radio75033) {
        this.activity = radio75033;
    }

    // Toggles the time view's visibility on each run and keeps the poller going.
    @Override
    public final boolean update() {
        // With no time view the flag is not flipped, so blinking resumes in the same phase.
        if (this.activity.timeCurrentView != null) {
            // blinkVisible is the blink phase. True shows the view and false hides it
            // (INVISIBLE keeps its layout space).
            if (this.activity.blinkVisible) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
        return true;
    }
}
