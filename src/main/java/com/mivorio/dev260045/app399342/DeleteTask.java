package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths on a background thread and tells the callback, on the main
 * thread, whether all of them are gone.
 */
final class DeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteTaskCallback callback;

    DeleteTask(DeleteTaskCallback deleteTaskCallback) {
        callback = deleteTaskCallback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            if (!file.delete() && file.exists()) {
                deleted = false;
            }
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted.booleanValue());
    }
}
