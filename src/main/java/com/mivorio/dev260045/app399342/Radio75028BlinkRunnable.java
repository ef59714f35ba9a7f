/*
 * Blinks the activity's current-time view by switching its visibility on each run, with the
 * activity's blinkVisible flag carrying the state between runs.
 */
package com.mivorio.dev260045.app399342;

import android.view.View;


final class Radio75028BlinkRunnable implements Runnable {
  final Radio75028 radio;

  Radio75028BlinkRunnable(Radio75028 activity) {
    radio = activity;
  }

  @Override
  public final void run() {
    // Alternates on each run. INVISIBLE keeps the view's layout space.
    if (radio.currentTimeView != null) {
      if (radio.blinkVisible) {
        radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      // The flag flips only after the view is updated, and stays unchanged while the view is null,
      // so the next run applies the opposite visibility.
      radio.blinkVisible = !radio.blinkVisible;
    }
  }
}
