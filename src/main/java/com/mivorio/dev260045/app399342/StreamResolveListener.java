package com.mivorio.dev260045.app399342;

/**
 * Forwards a resolved stream for the item to the activity and records some errors.
 */
final class StreamResolveListener implements TrackLoadListener {
    final Radio75021 radio;
    final AudioItem item;
    
    StreamResolveListener(final Radio75021 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(final StreamInfo streamInfo) {

      radio.showTrackInfoAsync(item, streamInfo);
   }
    
    @Override
    public final void onError(final String url, final int reason) {
      // Case -1 has no break and falls through to -3, so both codes store url in lastBadHtml. Other
      // codes store nothing. Any code ends the request with the error toast.
      switch (reason) {
         case -1: {
         }
         case -3: {
            radio.lastBadHtml = url;
            break;
         }
      }
      radio.trackInfoLoader = null;
      radio.gettingTrackInfoItem = null;
      radio.runOnUiThread(new TrackLoadErrorRunnable(radio));
   }
}
