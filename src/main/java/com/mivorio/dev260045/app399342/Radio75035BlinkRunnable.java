package com.mivorio.dev260045.app399342;

import android.view.View;

/**
 * Each run flips timeView between visible and invisible, and blinkVisible holds the state to
 * apply next. Without a timeView nothing happens.
 */
final class Radio75035BlinkRunnable implements Runnable {
    final Radio75035 radio;

    Radio75035BlinkRunnable(Radio75035 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeView != null) {
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
