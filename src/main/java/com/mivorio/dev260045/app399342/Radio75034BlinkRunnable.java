package com.mivorio.dev260045.app399342;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, and blinkVisible holds the state to
 * apply next. Without a timeCurrentView nothing happens.
 */
final class Radio75034BlinkRunnable implements Runnable {
    final Radio75034 radio;

    Radio75034BlinkRunnable(Radio75034 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
