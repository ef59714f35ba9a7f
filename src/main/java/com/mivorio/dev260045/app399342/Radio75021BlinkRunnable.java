/*
 * Toggles the current time view between visible and invisible on each run. blinkVisible is flipped
 * afterwards, so successive runs alternate.
 */
package com.mivorio.dev260045.app399342;

import android.view.View;


final class Radio75021BlinkRunnable implements Runnable {
    final Radio75021 radio;
    
    Radio75021BlinkRunnable(final Radio75021 radio) {
        this.radio = radio;
    }
    
    public final void run() {
        // With no time view nothing happens, and the flag is not flipped either.
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the view's space so the layout doesn't shift.
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipped after use, so the flag holds the state the next run will apply.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
