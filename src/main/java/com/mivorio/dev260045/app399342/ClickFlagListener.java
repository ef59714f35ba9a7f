/*
 * Clears the activity's showingTrackInfo flag on any dialog button click; the which argument is
 * ignored.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
  final Radio75028 radio;

  ClickFlagListener(Radio75028 activity) {
    radio = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}
