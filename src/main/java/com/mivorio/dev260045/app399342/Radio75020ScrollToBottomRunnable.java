/*
 * Restores the track info scroll view to the saved vertical offset radio.trackInfoScrollY, with
 * the horizontal position at zero.
 */
package com.mivorio.dev260045.app399342;

import android.widget.ScrollView;

final class Radio75020ScrollToBottomRunnable implements Runnable {
	final ScrollView scrollView;
    final Radio75020 radio;
    
    Radio75020ScrollToBottomRunnable(final Radio75020 radio, final ScrollView scrollView) {
        this.radio = radio;
        
        this.scrollView = scrollView;
        
    }
    
    public final void run() {
    	// The offset is read when run executes, not when the runnable is built.
    	scrollView.scrollTo(0, radio.trackInfoScrollY);
   }
}
