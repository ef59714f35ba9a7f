/*
 * Tests the playlist pipeline against a local station server that serves the assets folder on port
 * 8000. It builds playlists from a station's four resource arrays and expands pls and m3u entries
 * into stream URLs. It steps through tracks under the repeat and shuffle modes, reads a stream's
 * status, and drives the playlist manager service through its load and expand intents. setUp
 * starts a fresh server for each test, and some tests stop it early to make expansion or status
 * reading fail. The helpers build, readStatus, handle and load turn station names and intents into
 * playlists, listener results and short broadcast summaries that the assertions compare.
 */
package com.mivorio.dev260045.app399342;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Prefix of the Radio75018 manager's action and broadcast names; handle strips PM +
     * "broadcast." so a broadcast reads as, for example, "PLAYLIST_LOADED".
     */
    private static final String PM = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.";
    /**
     * Prefix of every extra key the manager reads or sends, such as FILENAME, MAX_AGE_MILLISECS
     * and STATUS.
     */
    private static final String EXTRA = "com.mivorio.dev260045.app399342.PlaylistManager.extra.";

    private Application app;
    private StationServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StationServer.start(8000, new File("src/main/assets"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks up an array resource by name at run time so build works for any station; getIdentifier
     * returns 0 when no such array exists.
     */
    private int array(String name) {
        return app.getResources().getIdentifier(name, "array", app.getPackageName());
    }

    /**
     * The folder is the station plus "/radio_playlist_399342_260045_" plus the digits after
     * "Radio" (substring(5)), so "Radio75018" gives
     * "Radio75018/radio_playlist_399342_260045_75018"; the four arrays are found as
     * <station>_track_files, _titles, _descriptions and _types.
     */
    private Playlist build(String station) {
        return new PlaylistExpander(app).setPath(station + "/radio_playlist_399342_260045_" + station.substring(5))
                .addTracks(app, array(station + "_track_files"), array(station + "_track_titles"),
                        array(station + "_track_descriptions"), array(station + "_track_types")).build();
    }

    @Test
    public void buildsAStationsPlaylistFromItsArrays() {
        // Radio75017's arrays need no expansion while Radio75018's do, so the playlist below is
        // built from plain entries without the server.
        assertFalse(Playlist.isExpandable(app, R.array.Radio75017_track_types, R.array.Radio75017_track_files));
        assertTrue(Playlist.isExpandable(app, R.array.Radio75018_track_types, R.array.Radio75018_track_files));
        Playlist playlist = new PlaylistExpander(app).setPath("Radio75017/radio_playlist_399342_260045_75017")
                .addTracks(app, R.array.Radio75017_track_files, R.array.Radio75017_track_titles,
                        R.array.Radio75017_track_descriptions, R.array.Radio75017_track_types).build();
        // Three tracks: index 0 is an asset, index 1 is titled "Harbour Lights", and index 2 is a
        // live stream.
        assertEquals(3, playlist.size());
        assertEquals("Harbour Lights", playlist.getItem(1).getTitle());
        assertTrue(playlist.getItem(0).isAsset());
        assertTrue(playlist.getItem(2).getType().isLiveStream());
        assertEquals("Radio75017/radio_playlist_399342_260045_75017", playlist.getFolder());
    }

    @Test
    public void expandsPlsAndM3uEntriesIntoTheirStreams() {
        Playlist pls = build("Radio75018");
        Playlist m3u = build("Radio75020");
        // The entry at index 2 of each station is a playlist file on the server, replaced during
        // expansion by the stream URL it lists.
        assertEquals("http://localhost:8000/Radio75018/", pls.getItem(2).getUri());
        assertTrue(pls.getItem(2).getType().isLiveStream());
        assertEquals("http://localhost:8000/Radio75020/", m3u.getItem(2).getUri());
        server.stop();
        // With the server gone the expansion fails, and build returns null rather than a partial
        // playlist.
        assertNull(build("Radio75018"));
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist playlist = build("Radio75017");
        // Starting on the last of three tracks: with repeat off an automatic advance fails;
        // ONE_TRACK keeps index 2; ALL_TRACKS wraps a manual next to 0, and previous wraps back to
        // 2.
        playlist.setCurrentIndex(2);
        assertFalse(playlist.next(AdvanceMode.AUTOMATIC));
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(playlist.next(AdvanceMode.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(playlist.next(AdvanceMode.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());
        // In shuffle mode a manual next from track 2 must move to a different track.
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.next(AdvanceMode.MANUAL);
        assertTrue(playlist.getCurrentIndex() != 2);
        // With no current track, the first track can be the first shuffled one too.
        boolean firstDrawn = false;
        // The shuffled choice is random, so the draw is retried up to 64 times, resetting to no
        // current track (-1) each time and stopping as soon as track 0 comes up.
        for (int i = 0; i < 64 && !firstDrawn; i++) {
            playlist.setCurrentIndex(-1);
            playlist.next(AdvanceMode.MANUAL);
            firstDrawn = playlist.getCurrentIndex() == 0;
        }
        assertTrue(firstDrawn);
    }

    /**
     * Filled by the listener in readStatus; errors is never cleared, so in the unreachable case
     * errors.get(0) is the test's first error.
     */
    private List<StreamInfo> loaded = new ArrayList<StreamInfo>();
    private List<String> errors = new ArrayList<String>();

    /**
     * Starts a MetadataTask for the URL, then polls up to 250 times: each round sleeps 20 ms and
     * idles the main looper so callbacks posted there can run, ending early once a result or an
     * error arrives (about 5 s at most).
     */
    private void readStatus(String url) throws InterruptedException {
        loaded.clear();
        new MetadataTask(new TrackLoadListener() {
            @Override
            public void onLoaded(StreamInfo streamInfo) {
                loaded.add(streamInfo);
            }

            @Override
            public void onError(String url, int reason) {
                errors.add(reason + " " + url);
            }
        }).execute(url);
        for (int i = 0; i < 250 && loaded.isEmpty() && errors.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void readsAStreamsShoutcastStatusAndReportsAnUnreachableOne() throws Exception {
        // The local server's status for Radio75017 must give status 1, bitrate 64 and 32 max
        // listeners; either of two song titles is accepted.
        readStatus("http://localhost:8000/Radio75017/");
        assertEquals(1, loaded.size());
        StreamInfo info = loaded.get(0);
        assertEquals(1, info.getStatus());
        assertEquals(64, info.getBitrate());
        assertEquals(32, info.getMaxListeners());
        assertTrue(info.getSongTitle().equals("Sunrise") || info.getSongTitle().equals("Harbour Lights"));
        // Once the server is stopped, the same request must report reason -1 for that URL.
        server.stop();
        readStatus("http://localhost:8000/Radio75017/");
        assertEquals("-1 http://localhost:8000/Radio75017/", errors.get(0));
    }

    /**
     * Creates the manager with the intent and clears the broadcasts recorded so far. It then calls
     * onHandleIntent directly so the work finishes on the test thread. Each broadcast becomes
     * "<action without prefix> <STATUS extra>", with "null" when no status is sent.
     */
    private List<String> handle(Intent intent) {
        Radio75018_PlaylistManager manager = Robolectric.buildService(Radio75018_PlaylistManager.class, intent).create().get();
        shadowOf(app).clearBroadcastIntents();
        manager.onHandleIntent(intent);
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction().replace(PM + "broadcast.", "") + " " + sent.getStringExtra(EXTRA + "STATUS"));
        }
        return actions;
    }

    /**
     * A LOAD request for Radio75018_playlist.json that accepts a saved file no older than maxAge
     * milliseconds; 86400000 ms is one day.
     */
    private Intent load(long maxAge) {
        return new Intent(PM + "action.LOAD").putExtra(EXTRA + "FILENAME", "Radio75018_playlist.json")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    @Test
    public void managerLoadsExpandsSavesAndRefusesAStaleFile() throws Exception {
        // Nothing has been saved yet, so loading reports NOT_FOUND.
        assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND]", handle(load(86400000)).toString());
        // An empty playlist with only the folder set is made current; EXPAND then adds the array
        // tracks, expands them and, because SAVE_AFTER_EXPANDING is true, saves them.
        Radio75018_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
                .setPath("Radio75018/radio_playlist_399342_260045_75018").build());
        Intent expand = new Intent(PM + "action.EXPAND").putExtra(EXTRA + "FILENAME", "Radio75018_playlist.json")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Radio75018_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio75018_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio75018_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio75018_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        assertEquals("[PLAYLIST_EXPANDED null, PLAYLIST_SAVED null]", handle(expand).toString());
        Playlist expanded = Radio75018_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, expanded.size());

        // Clearing the current playlist forces LOAD to read the saved file; the result must match
        // the expanded one, keeping the expanded stream URL and the STREAM type.
        Radio75018_PlaylistManager.setCurrentPlaylist(null);
        assertEquals("[PLAYLIST_LOADED null]", handle(load(86400000)).toString());
        Playlist loadedPlaylist = Radio75018_PlaylistManager.getCurrentPlaylist();
        assertTrue(loadedPlaylist.matches(expanded));
        assertEquals("http://localhost:8000/Radio75018/", loadedPlaylist.getItem(2).getUri());
        assertSame(TrackType.STREAM, loadedPlaylist.getItem(2).getType());

        // Sleeping 5 ms makes the saved file older than the 1 ms limit below, so the load is
        // refused as STALE.
        Thread.sleep(5);
        assertEquals("[PLAYLIST_NOT_LOADED STALE]", handle(load(1)).toString());
    }
}
