/*
 * A click on any button of the dialog it is attached to clears showingTrackInfo, just as a cancel
 * does.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75030ClickListener implements DialogInterface.OnClickListener {
  final Radio75030 radio;

  Radio75030ClickListener(Radio75030 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}
