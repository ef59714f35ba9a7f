/*
 * Scrolls the ScrollView to Radio75033's stored trackInfoScrollY with no horizontal offset, rather
 * than to the view's end. The field is read at run time.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

final class ScrollToBottom implements Runnable {
    final ScrollView scrollView;
    final Radio75033 activity;

    ScrollToBottom(Radio75033 radio75033, ScrollView scrollView) {
        this.activity = radio75033;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
