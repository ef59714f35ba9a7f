package com.mivorio.dev260045.app399342;

import android.os.Environment;

/**
 * Whether the external storage, where the audio cache keeps its files, can be read or written now.
 */
public final class ExternalStorage {

    private ExternalStorage() {
    }

    public static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
