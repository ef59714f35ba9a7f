/*
 * Applies the vertical scroll offset saved in the radio's trackInfoScrollY to the given view, with
 * x always at 0.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

final class Radio75031ScrollRunnable implements Runnable {
  final Radio75031 radio;
  final ScrollView scrollView;

  Radio75031ScrollRunnable(Radio75031 radio, ScrollView scrollView) {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
