package com.mivorio.dev260045.app399342;

/**
 * Ticks the elapsed time of Radio75028 while its time ticker runs. A position of -1 means the
 * service has none to report, and 0:00 is shown instead.
 */
final class PositionPollerListener implements PositionPoller.Callback {
  final Radio75028 radio;

  PositionPollerListener(Radio75028 activity) {
    radio = activity;
  }

  /**
   * The ticker goes on while the service stays connected. It stops once the service disconnects
   * or onStop unbinds.
   */
  @Override
  public final boolean update() {
    if (radio.serviceConnected && (radio.audioService != null)) {
      int position = radio.audioService.getPosition();
      if (position != -1) {
        Radio75028.callSetTimeText(radio, Radio75028.formatTime(position));
      } else {
        Radio75028.callSetTimeText(radio, "0:00");
      }
    } else {
      Radio75028.callSetTimeText(radio, "0:00");
    }
    return radio.serviceConnected;
  }
}
