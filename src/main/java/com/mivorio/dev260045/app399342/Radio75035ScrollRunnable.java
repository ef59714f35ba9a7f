/*
 * Runnable that scrolls the given ScrollView to radio.trackInfoScrollY, read at run time, with the
 * horizontal offset kept at 0.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

final class Radio75035ScrollRunnable implements Runnable {
    final Radio75035 radio;
    final ScrollView scrollView;

    Radio75035ScrollRunnable(Radio75035 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
