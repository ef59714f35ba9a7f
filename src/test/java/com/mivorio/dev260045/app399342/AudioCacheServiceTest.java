/*
 * Robolectric tests of AudioCacheService against a StationServer that serves src/main/assets on
 * port 8017. send() starts the service with an action intent, then runStartedServices plays
 * Android's part: each started-service intent goes to the one AudioCacheService instance or to a
 * fresh FileDownloader, AudioCacheSaver or AudioCacheLoader. send() returns the suffixes of the
 * AudioCache broadcasts that arrived since the previous call. AsyncTasks run inline and the
 * network is Wi-Fi unless a test switches it.
 */
package com.mivorio.dev260045.app399342;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String PACKAGE = "com.mivorio.dev260045.app399342.";
    private static final String SERVER = "http://localhost:8017/Radio75017/";
    private static final String TRACK = SERVER + "files/sunrise.wav";

    private StationServer server;
    private Application app;
    private ServiceController<AudioCacheService> service;
    /**
     * Holds the broadcast intents kept by the latest send(), in the same order as its returned
     * list, so answers.get(1) is the second answer.
     */
    private List<Intent> answers = new ArrayList<>();
    /**
     * Number of broadcasts already read; send() looks only at those after it and then moves it to
     * the end.
     */
    private int seen;

    @Before
    public void setUp() throws IOException {
        // Started before every test and stopped in tearDown, which frees port 8017 for the next
        // test.
        server = StationServer.start(8017, new File("src/main/assets"));
        app = RuntimeEnvironment.getApplication();
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // An executor that runs each task at once on the calling thread makes AsyncTask work
        // finish, and broadcast its result, before send() collects the broadcasts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Created but never started through Android; runStartedServices calls its onStartCommand
        // directly, and savedIndexLoadsBack replaces it with a new instance.
        service = Robolectric.buildService(AudioCacheService.class).create();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void onNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts AudioCacheService as its callers do; returns the cache's answers (AudioCache broadcasts). */
    private List<String> send(String action, String uri, String filename) {
        Intent intent = new Intent(PACKAGE + "AudioCache.action." + action, null, app, AudioCacheService.class);
        intent.putExtra(PACKAGE + "extra.FROM_URI", uri);
        intent.putExtra(PACKAGE + "extra.FILENAME", filename);
        app.startService(intent);
        runStartedServices();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        answers = new ArrayList<>();
        List<String> actions = new ArrayList<>();
        for (Intent broadcast : broadcasts.subList(seen, broadcasts.size())) {
            // Example: an action ending in AudioCache.broadcast.DOWNLOADED becomes DOWNLOADED and
            // is kept; an action without that prefix keeps its dots and is dropped, as is
            // STATUS_CHANGE.
            String answer = broadcast.getAction().replace(PACKAGE + "AudioCache.broadcast.", "");
            if (!answer.contains(".") && !answer.equals("STATUS_CHANGE")) {
                answers.add(broadcast);
                actions.add(answer);
            }
        }
        seen = broadcasts.size();
        return actions;
    }

    /** Android's part: every intent the app starts a service with reaches an instance of that service. */
    private void runStartedServices() {
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled after each delivery, so an intent that a service starts while
        // handling another is picked up in the same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioCacheService.class.getName())) {
                service.get().onStartCommand(intent, 0, 1);
            } else if (name.equals(FileDownloader.class.getName())) {
                handle(FileDownloader.class, intent, FileDownloader::onHandleIntent);
            } else if (name.equals(AudioCacheSaver.class.getName())) {
                handle(AudioCacheSaver.class, intent, AudioCacheSaver::onHandleIntent);
            } else {
                handle(AudioCacheLoader.class, intent, AudioCacheLoader::onHandleIntent);
            }
        }
    }

    /**
     * Each intent gets its own service instance; its onHandleIntent is called directly and the
     * instance is destroyed afterwards.
     */
    private static <T extends Service> void handle(Class<T> type, Intent intent, BiConsumer<T, Intent> onHandleIntent) {
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        onHandleIntent.accept(controller.get(), intent);
        controller.destroy();
    }

    @Test
    public void downloadLandsInCacheOnce() throws IOException {
        assertEquals(asList("DOWNLOADING", "DOWNLOADED"), send("DOWNLOAD", TRACK, null));
        File cached = new File(answers.get(1).getStringExtra(PACKAGE + "extra.TO_PATH"));
        File asset = new File("src/main/assets/Radio75017/radio_playlist_399342_260045_75017/sunrise.wav");
        assertArrayEquals(Files.readAllBytes(asset.toPath()), Files.readAllBytes(cached.toPath()));

        // A second download of the same URL finds the file and answers only ALREADY_IN_CACHE,
        // naming the same path.
        assertEquals(asList("ALREADY_IN_CACHE"), send("DOWNLOAD", TRACK, null));
        assertEquals(cached.getPath(), answers.get(0).getStringExtra(PACKAGE + "extra.TO_PATH"));
    }

    @Test
    public void htmlAnswerIsRefused() {
        // The status page is HTML, not audio: the download starts and then ends in ERROR, whose
        // FILE extra names the URL.
        assertEquals(asList("DOWNLOADING", "ERROR"), send("DOWNLOAD", SERVER + "7.html", null));
        assertEquals(SERVER + "7.html", answers.get(1).getStringExtra(PACKAGE + "extra.FILE"));
    }

    @Test
    public void missingFileGivesError() {
        assertEquals(asList("DOWNLOADING", "ERROR"), send("DOWNLOAD", SERVER + "files/none.wav", null));
    }

    @Test
    public void noDownloadOnMobileData() {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        // On mobile data the download request gets no answer at all, not even DOWNLOADING.
        assertEquals(emptyList(), send("DOWNLOAD", TRACK, null));
    }

    @Test
    public void deleteRemovesTheFile() {
        send("DOWNLOAD", TRACK, null);
        File cached = new File(answers.get(1).getStringExtra(PACKAGE + "extra.TO_PATH"));

        assertEquals(asList("DELETED"), send("DELETE", TRACK, null));
        assertFalse(cached.exists());
    }

    @Test
    public void savedIndexLoadsBack() {
        send("DOWNLOAD", TRACK, null);
        assertEquals(asList("SAVED"), send("SAVE_CACHE", null, "test_cache.dat"));
        // The index saved to test_cache.dat must outlive this instance; the new one loads it and
        // then knows the track is cached.
        service.destroy();

        service = Robolectric.buildService(AudioCacheService.class).create();
        assertEquals(asList("LOADED"), send("LOAD_CACHE", null, "test_cache.dat"));
        assertEquals(asList("ALREADY_IN_CACHE"), send("DOWNLOAD", TRACK, null));
    }
}
