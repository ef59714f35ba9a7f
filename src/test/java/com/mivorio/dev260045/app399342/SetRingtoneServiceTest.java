/*
 * Runs SetRingtoneService on the test thread with an audio item from Radio75017's asset folder,
 * then checks the service's last broadcast and what RingtoneManager and the media store hold
 * afterwards. A found asset must become the default notification sound. Its media row must sit
 * under the notifications directory, be flagged as a notification, and hold as many bytes as the
 * asset. A missing file must broadcast ERROR and leave the alarm default unset.
 */
package com.mivorio.dev260045.app399342;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Asset folder holding Radio75017's track files; the service receives it as AUDIO_FOLDER and
     * the first test reads the source asset from it for comparison.
     */
    private static final String FOLDER = "Radio75017/radio_playlist_399342_260045_75017";

    /** Runs the service with the extras a screen sends and returns the action it broadcast last. */
    private String setSound(Application app, String file, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM",
                new AudioItem(file, "Sunrise", "", TrackType.FILE));
        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER", FOLDER);
        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", type);
        // onHandleIntent is called directly, so the copy and the broadcasts are done before they
        // are read.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, and it must carry the default category.
        Intent last = sent.get(sent.size() - 1);
        assertTrue(last.hasCategory(Intent.CATEGORY_DEFAULT));
        return last.getAction();
    }

    @Test
    public void anAssetTrackBecomesTheDefaultNotificationSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET",
                setSound(app, "sunrise.wav", RingtoneManager.TYPE_NOTIFICATION));

        // The new default notification URI is queried for its relative path and its notification
        // flag.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        Cursor row = app.getContentResolver().query(sound, new String[]{
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.Audio.AudioColumns.IS_NOTIFICATION}, null, null, null);
        assertTrue(row.moveToFirst());
        assertTrue(row.getString(0).startsWith(Environment.DIRECTORY_NOTIFICATIONS));
        assertEquals(1, row.getInt(1));
        row.close();
        InputStream copy = app.getContentResolver().openInputStream(sound);
        // The stored copy must be exactly as long as the asset it came from.
        assertEquals(app.getAssets().openFd(FOLDER + "/sunrise.wav").getLength(), (long) copy.readAllBytes().length);
        copy.close();
    }

    @Test
    public void aMissingAssetGivesError() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR",
                setSound(app, "missing.wav", RingtoneManager.TYPE_ALARM));
        // A failed copy must not set any default alarm sound.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
