/*
 * Posted job that shows track info built from the item alone. It removes dialog 3, clears the
 * pending item and the loader, takes the title and description from the item, blanks artist,
 * album, year and shoutcast, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev260045.app399342;

final class Radio75021PrepareTrackRunnable implements Runnable {
    final Radio75021 radio;
    final AudioItem item;
    
    Radio75021PrepareTrackRunnable(final Radio75021 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    public final void run() {

      radio.removeDialog(3);
      radio.gettingTrackInfoItem = null;
      radio.trackInfoLoader = null;
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
