/*
 * Each run flips the current-time view between visible and invisible, so posting it repeatedly
 * makes the time blink; nothing happens while that view is null.
 */
package com.mivorio.dev260045.app399342;

import android.view.View;

final class Radio75031BlinkRunnable implements Runnable {
  final Radio75031 radio;

  Radio75031BlinkRunnable(Radio75031 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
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
