/*
 * Shows a track's details on the activity: it removes dialog 3, fills in the track info, resets
 * the scroll position, shows dialog 2 and toasts the item's key.
 */
package com.mivorio.dev260045.app399342;

final class Radio75022PlayTrackRunnable implements Runnable {
	final AudioItem item;
	final StreamInfo detail;
    final Radio75022 radio;
    
    Radio75022PlayTrackRunnable(final Radio75022 radio, final AudioItem item, final StreamInfo detail) {
        this.radio = radio;
        this.item = item;
        this.detail = detail;
    }
    
    public final void run() {

    	radio.removeDialog(3);
        radio.setTrackInfo(item, detail);
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.showToast(item.getKey());
   }
}
