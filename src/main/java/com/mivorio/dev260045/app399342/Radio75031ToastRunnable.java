/*
 * Removes dialog 3 and shows the unable-to-get-track-info message as a long toast; the stream
 * listener runs it on the UI thread.
 */
package com.mivorio.dev260045.app399342;

import android.widget.Toast;

final class Radio75031ToastRunnable implements Runnable {
  final Radio75031 radio;

  Radio75031ToastRunnable(Radio75031 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
