package com.mivorio.dev260045.app399342;

final class BlinkRunnableAlt implements Runnable {
  final Radio75030 radio;

  BlinkRunnableAlt(Radio75030 activity) {
    radio = activity;
  }

  @Override
  public final void run() {
    // Alternates on each run. 4 is View.INVISIBLE, which keeps the view's layout space.
    if (radio.currentTimeView != null) {
      if (radio.blinkVisible) {
        radio.currentTimeView.setVisibility(0);
      } else {
        radio.currentTimeView.setVisibility(4);
      }
      radio.blinkVisible = !radio.blinkVisible;
    }
  }
}
