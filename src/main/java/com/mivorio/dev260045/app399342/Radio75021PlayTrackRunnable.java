/*
 * Posted job that shows track info for one item together with its stream details. It removes
 * dialog 3, fills Radio75021's track fields, resets the scroll to the top, shows dialog 2, and
 * toasts the item's key.
 */
package com.mivorio.dev260045.app399342;

final class Radio75021PlayTrackRunnable implements Runnable {
	final AudioItem item;
	final StreamInfo detail;
    final Radio75021 radio;
    
    Radio75021PlayTrackRunnable(final Radio75021 radio, final AudioItem item, final StreamInfo detail) {
        this.radio = radio;
        this.item = item;
        this.detail = detail;
    }
    
    public final void run() {

    	radio.removeDialog(3);
        radio.setTrackInfo(item, detail);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.showToast(item.getKey());
   }
}
