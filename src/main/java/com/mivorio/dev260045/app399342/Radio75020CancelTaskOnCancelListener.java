/*
 * Reacts to the user cancelling the dialog by stopping the pending load task.
 */
package com.mivorio.dev260045.app399342;

import android.content.DialogInterface;

final class Radio75020CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio75020 radio;
    
    Radio75020CancelTaskOnCancelListener(final Radio75020 radio) {
        this.radio = radio;
    }
    
    public final void onCancel(final DialogInterface dialogInterface) {
    	// user cancelled
    	
        if (radio.loadTask != null) {
            // cancel(true) may interrupt the running worker. The fields are cleared and dialog 3
            // is removed only when a task existed.
            radio.loadTask.cancel(true);
            radio.loadTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
   }
}
