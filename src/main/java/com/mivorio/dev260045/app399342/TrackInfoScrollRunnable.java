/*
 * Scrolls the track-info view back to the saved vertical offset, trackInfoScrollY, keeping the
 * horizontal offset at 0.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {
    final ScrollView scrollView;
    final Radio75019 activity;

    TrackInfoScrollRunnable(Radio75019 radio75019, ScrollView scrollView) {
        this.activity = radio75019;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
