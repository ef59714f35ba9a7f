package com.mivorio.dev260045.app399342;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Copies an asset track through the media store to the external storage folder for its sound
 * type, registered as that kind of sound, and makes it the default ringtone, notification or alarm
 * sound. It reports through RINGTONE_SET or ERROR, each carrying the default category.
 */
public class SetRingtoneService extends IntentService {

    protected static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM";
    protected static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER";
    protected static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE";

    protected static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET";
    protected static final String BROADCAST_ERROR = "com.mivorio.dev260045.app399342.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    /**
     * Adds the track to the media store, in the shared folder for the type (Ringtones,
     * Notifications or Alarms) and flagged as that kind of sound, then copies the asset into it.
     * A missing asset throws FileNotFoundException before anything is added. Returns null when
     * the media store refuses the entry.
     */
    private Uri copyAsset(String folder, AudioItem item, int type) throws IOException {
        String directory = Environment.DIRECTORY_RINGTONES;
        if (RingtoneManager.TYPE_NOTIFICATION == type) {
            directory = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (RingtoneManager.TYPE_ALARM == type) {
            directory = Environment.DIRECTORY_ALARMS;
        }
        InputStream in = getAssets().open(folder + "/" + item.getUri());
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.getUri());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(item.getUri()));
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE == type);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION == type);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, RingtoneManager.TYPE_ALARM == type);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (null != uri) {
                OutputStream out = getContentResolver().openOutputStream(uri);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
            return uri;
        } finally {
            in.close();
        }
    }

    private void broadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Called via request to {@link android.content.Context#startService}. Any failed step, a
     * missing asset included, ends in ERROR.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        try {
            Uri uri = copyAsset(folder, item, type);
            if (null != uri) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                broadcast(BROADCAST_RINGTONE_SET);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        broadcast(BROADCAST_ERROR);
    }
}
