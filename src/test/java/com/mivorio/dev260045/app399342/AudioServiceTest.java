/*
 * Robolectric tests of AudioService playback on ShadowMediaPlayer, where every data source reports
 * DURATION and is recorded in sources. The service is reached through its binder, bound as the
 * screens bind it, with the Radio75017 playlist set. Each test sends play, pause, stop, next or
 * previous intents through send() and advances the clock with idle(). It then checks the
 * STATE_CHANGED sequence from states() and the latest broadcast of a kind from last().
 */
package com.mivorio.dev260045.app399342;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String EXTRA = "com.mivorio.dev260045.app399342.extra.";
    private static final String STREAM = "http://localhost:8000/Radio75017/";
    /**
     * Every source lasts 5000 ms, so idle(DURATION) after a start runs the track to its end and
     * the repeat mode decides what follows.
     */
    private static final int DURATION = 5000;

    private final List<DataSource> sources = new ArrayList<>();
    private ShadowMediaPlayer mediaPlayer;
    private Application app;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Asset tracks open through a file descriptor; mapping each to the data source asset lets
        // sources be compared with DataSource.toDataSource("asset").
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(ds);
            return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
        });
        // Keeps the shadow of the most recently created player so a test can fire its error
        // listener.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> mediaPlayer = shadow);
        app = RuntimeEnvironment.getApplication();
        // Bound as the screens bind it in onStart.
        Intent bind = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, app, AudioService.class);
        bind.putExtra(EXTRA + "PLAYER_TYPE", 3);
        AudioService created = Robolectric.buildService(AudioService.class, bind).create().get();
        service = (AudioService) ((ServiceBinder) created.onBind(bind)).getService();
        // In these tests index 0 is the asset track Sunrise, index 1 is Harbour Lights and index
        // 2, the last entry, is the live stream at STREAM.
        playlist = new PlaylistExpander(app).setPath("Radio75017/radio_playlist_399342_260045_75017")
                .addTracks(app, R.array.Radio75017_track_files, R.array.Radio75017_track_titles,
                        R.array.Radio75017_track_descriptions, R.array.Radio75017_track_types)
                .build();
        service.setPlaylist(playlist);
    }

    /** Starts the service the way the screens do, and delivers the intent as Android would. */
    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, service.getClass());
        // Actions that name no track pass -1, so no TRACK_INDEX extra is sent.
        if (trackIndex >= 0) {
            intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
        }
        app.startService(intent);
        // The intent is taken back from the started-service queue and delivered with start id 1;
        // idle(0) then runs the tasks already posted without moving the clock.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle(0);
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The STATE extras broadcast since the last call, in order. */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().endsWith(".broadcast.STATE_CHANGED")) {
                // Every STATE_CHANGED must carry player type 3, the type the service was bound
                // with.
                assertEquals(3, intent.getIntExtra(EXTRA + "PLAYER_TYPE", 0));
                states.add(intent.getStringExtra(EXTRA + "STATE"));
            }
        }
        // Clearing makes the next states() and last() see only broadcasts sent after this call.
        shadowOf(app).clearBroadcastIntents();
        return states;
    }

    private Intent last(String broadcast) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals("com.mivorio.dev260045.app399342.broadcast." + broadcast)) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void playsAnAssetTrackAndAStreamWithTheirBroadcasts() {
        send(service.getPlayAction(), 0);
        assertTrue(last("TRACK_CHANGED").hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals("Sunrise", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
        idle(1000);
        // After 1000 ms of playback the latest POSITION_CHANGED reports 1000.
        assertEquals(1000, last("POSITION_CHANGED").getIntExtra(EXTRA + "SEEK_POSITION", -1));
        assertEquals(Arrays.asList("Preparing", "Playing"), states());

        send(service.getPlayAction(), 2);
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertTrue(service.isStreaming());
        assertEquals(Arrays.asList(DataSource.toDataSource("asset"), DataSource.toDataSource(STREAM)), sources);
    }

    @Test
    public void pausesResumesStopsAndSkips() {
        send(service.getPlayAction(), 0);
        idle(1000);
        send(service.getPauseAction(), -1);
        idle(1000);
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused"), states());
        // Pausing freezes the position: after another 1000 ms of idling it is still 1000.
        assertEquals(1000, service.getPosition());
        // Play for the paused track starts it afresh when the screen turned resuming off for it,
        // and resumes it otherwise.
        service.setAutoPlay(false);
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), -1);
        send(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing"), states());

        send(service.getStopAction(), -1);
        assertEquals(Arrays.asList("Stopped"), states());
        // Stopping sets the position to -1 and the now-playing text to empty.
        assertEquals(-1, service.getPosition());
        assertEquals("", service.getNowPlayingText());
        // From a stopped player, next starts index 1 and previous returns to index 0, each with
        // its own Preparing and Playing.
        send(service.getNextAction(), -1);
        assertEquals("Harbour Lights", service.getNowPlayingText());
        send(service.getPreviousAction(), -1);
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states());
        assertEquals(playlist.getItem(0), service.getCurrentItem());
    }

    @Test
    public void theRepeatModeDecidesWhatFollowsTheLastTrack() {
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        // The stream reports DURATION too, so it ends here; with ALL_TRACKS the last track wraps
        // round to index 0.
        idle(DURATION);
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states());
        assertEquals(playlist.getItem(0), service.getCurrentItem());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // With ONE_TRACK the finished index 0 starts again, so the current item stays index 0.
        idle(DURATION);
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertEquals(playlist.getItem(0), service.getCurrentItem());

        service.setRepeatMode(RepeatMode.OFF);
        send(service.getPlayAction(), 2);
        idle(DURATION);
        assertEquals(Arrays.asList("Preparing", "Playing", "Stopped"), states());
    }

    @Test
    public void aTrackThatFailsToLoadOrToPlayStopsWithAnError() {
        // Setting the stream as data source throws IOException, so the load fails: Preparing is
        // followed straight by Stopped, and the error names the track title.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException());
        send(service.getPlayAction(), 2);
        assertEquals("Unable to play Radio75017 live", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals(Arrays.asList("Preparing", "Stopped"), states());

        send(service.getPlayAction(), 0);
        // A player error while the asset track plays also stops it, after Preparing and Playing.
        mediaPlayer.invokeErrorListener(1, 0);
        assertEquals("Unable to play Sunrise", last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals(Arrays.asList("Preparing", "Playing", "Stopped"), states());
    }
}
