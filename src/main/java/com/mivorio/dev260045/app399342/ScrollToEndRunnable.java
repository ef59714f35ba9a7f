/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading that value when
 * run rather than when constructed.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
  final ScrollView scrollView;
  final Radio75028 radio;

  ScrollToEndRunnable(Radio75028 activity, ScrollView scroller) {
    radio = activity;
    scrollView = scroller;
  }

  @Override
  public final void run() {
    ScrollView scroller = scrollView;
    int scrollY = radio.trackInfoScrollY;
    scroller.scrollTo(0, scrollY);
  }
}
