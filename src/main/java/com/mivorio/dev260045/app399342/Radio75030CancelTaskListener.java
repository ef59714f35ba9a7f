package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75030CancelTaskListener implements DialogInterface.OnCancelListener {
  final Radio75030 radio;

  Radio75030CancelTaskListener(Radio75030 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // With no task this does nothing; otherwise the task is interrupted and the state reset.
    if (radio.infoTask != null) {
      radio.infoTask.cancel(true);
      Radio75030.updatePlaybackState(radio);
      Radio75030.resetTrackInfo(radio);
      radio.removeDialog(3);
    }
  }
}
