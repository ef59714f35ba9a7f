/*
 * Toggles the current-time view between visible and invisible on each run. It flips the shared
 * blinkVisible flag so that the next run does the opposite. It does nothing while that view is
 * null.
 */
package com.mivorio.dev260045.app399342;

import android.view.View;


final class Radio75022BlinkRunnable implements Runnable {
    final Radio75022 radio;
    
    Radio75022BlinkRunnable(final Radio75022 radio) {
        this.radio = radio;
    }
    
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the view's space so the layout stays still.
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
