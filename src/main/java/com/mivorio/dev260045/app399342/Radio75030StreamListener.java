package com.mivorio.dev260045.app399342;

/**
 * Sends the stream-info result for one item back to the activity.
 */
final class Radio75030StreamListener implements TrackLoadListener {
  final Radio75030 radio;
  final AudioItem item;

  Radio75030StreamListener(Radio75030 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onLoaded(StreamInfo streamInfo) {
    radio.updateTrackInfo(item, streamInfo);
  }

  @Override
  public final void onError(String url, int errorCode) {
    switch (errorCode) {
      // Only codes -3 and -1 record the url. Any code ends the request with the error toast.
      case -3:
      case -1:
        radio.lastBad7Html = url;
        break;
      default:
        break;
    }
    radio.infoTask = null;
    radio.gettingInfoItem = null;
    radio.runOnUiThread(new Radio75030ToastRunnable(radio));
  }
}
