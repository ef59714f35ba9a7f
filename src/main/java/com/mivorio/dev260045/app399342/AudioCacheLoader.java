package com.mivorio.dev260045.app399342;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap from the app's file EXTRA_FILENAME on its worker thread and answers
 * LOADED with it in EXTRA_AUDIO_CACHE (an empty one when no index was saved under that name yet),
 * or ERROR when the file is no cache index, or CANCELLED when the service was torn down meanwhile;
 * each with EXTRA_FILENAME and the default category.
 */
public class AudioCacheLoader extends IntentService {

    public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev260045.app399342.extra.AUDIO_CACHE";
    public static final String EXTRA_FILENAME = "com.mivorio.dev260045.app399342.extra.FILENAME";

    public static final String BROADCAST_ACTION_LOADED = "com.mivorio.dev260045.app399342.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_ACTION_CANCELLED = "com.mivorio.dev260045.app399342.AudioCacheLoader.broadcast.CANCELLED";
    public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev260045.app399342.AudioCacheLoader.broadcast.ERROR";

    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            try {
                cache = AudioCacheMap.readFrom(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            cache = new AudioCacheMap();
        } catch (IOException e) {
            e.printStackTrace();
            broadcast(BROADCAST_ACTION_ERROR, filename);
            return;
        }
        if (cancelled) {
            broadcast(BROADCAST_ACTION_CANCELLED, filename);
        } else {
            Intent bcIntent = new Intent(BROADCAST_ACTION_LOADED);
            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
            bcIntent.putExtra(EXTRA_FILENAME, filename);
            bcIntent.putExtra(EXTRA_AUDIO_CACHE, cache);
            sendBroadcast(bcIntent);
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
