/*
 * Applies the vertical scroll offset saved in the radio's trackInfoScrollY to the given view, with
 * x always at 0.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

final class Radio75030ScrollRunnable implements Runnable {
  final Radio75030 radio;
  final ScrollView scrollView;

  Radio75030ScrollRunnable(Radio75030 radio, ScrollView scrollView) {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
