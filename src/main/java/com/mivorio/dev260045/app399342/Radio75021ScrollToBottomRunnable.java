/*
 * Posted job that scrolls the given view to x 0 and y trackInfoScrollY. The offset is read from
 * Radio75021 when the job runs, not when it is built.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

final class Radio75021ScrollToBottomRunnable implements Runnable {
	final ScrollView scrollView;
    final Radio75021 radio;
    
    Radio75021ScrollToBottomRunnable(final Radio75021 radio, final ScrollView scrollView) {
        this.radio = radio;
        
        this.scrollView = scrollView;
        
    }
    
    public final void run() {
    	scrollView.scrollTo(0, radio.trackInfoScrollY);
   }
}
