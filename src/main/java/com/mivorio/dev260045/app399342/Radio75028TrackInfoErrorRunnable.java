/*
 * Runs when track info cannot be fetched: it drops the progress dialog with id 3 and shows a long
 * toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev260045.app399342;

import android.widget.Toast;

final class Radio75028TrackInfoErrorRunnable implements Runnable {
  final Radio75028 radio;

  Radio75028TrackInfoErrorRunnable(Radio75028 activity) {
    radio = activity;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    // Closes dialog 3 first. The toast length 1 is Toast.LENGTH_LONG.
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
