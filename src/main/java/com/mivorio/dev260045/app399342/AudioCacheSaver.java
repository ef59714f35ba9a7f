/*
 * Runs on the IntentService worker thread, one request at a time. It checks the cancel flag once,
 * writes the parcelled map in its writeTo format into the app's private storage, and reports the
 * outcome by a broadcast tagged with the file name.
 */
package com.mivorio.dev260045.app399342;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap in EXTRA_AUDIO_CACHE to the app's file EXTRA_FILENAME on its worker
 * thread and answers SAVED, or ERROR when it can't be written, or CANCELLED when the service was
 * torn down first; each with EXTRA_FILENAME and the default category.
 */
public class AudioCacheSaver extends IntentService {

    public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev260045.app399342.extra.AUDIO_CACHE";
    public static final String EXTRA_FILENAME = "com.mivorio.dev260045.app399342.extra.FILENAME";

    public static final String BROADCAST_ACTION_SAVED = "com.mivorio.dev260045.app399342.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_ACTION_CANCELLED = "com.mivorio.dev260045.app399342.AudioCacheSaver.broadcast.CANCELLED";
    public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev260045.app399342.AudioCacheSaver.broadcast.ERROR";

    /**
     * Set on the main thread in onDestroy and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        // Cancellation is checked only before writing; once the write starts, it runs to the end.
        if (cancelled) {
            broadcast(BROADCAST_ACTION_CANCELLED, filename);
            return;
        }
        try {
            // MODE_PRIVATE replaces any earlier file of that name.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
            try {
                cache.writeTo(out);
            } finally {
                // Closing flushes the buffer, so a failed close also ends in ERROR, and SAVED is
                // sent only after the bytes are written out.
                out.close();
            }
            broadcast(BROADCAST_ACTION_SAVED, filename);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast(BROADCAST_ACTION_ERROR, filename);
        }
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    private void broadcast(String action, String filename) {
        Intent bcIntent = new Intent(action);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(bcIntent);
    }
}
