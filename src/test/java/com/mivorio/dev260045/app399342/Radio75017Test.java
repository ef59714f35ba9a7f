package com.mivorio.dev260045.app399342;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of a station screen, run from the start as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class Radio75017Test {
    private Launcher launcher;
    private Radio75017 screen;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        launcher = Launcher.launch("Radio75017");
        screen = (Radio75017) launcher.screen;
        service = (AudioService) launcher.service(AudioService.class.getName());
        launcher.run(500);
    }

    @After
    public void tearDown() {
        launcher.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        launcher.run(500);
    }

    /** A context menu entry: the group picks the action, the id the row. */
    private void contextItem(int group, int row) throws Exception {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        launcher.run(1000);
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStationAndPlaysTrackZeroOnTheFirstStart() throws Exception {
        assertTrue(launcher.describe().contains("row 1: Harbour Lights - Harbour Lights, from the Radio75017 archive"));
        assertEquals(3, screen.getListAdapter().getCount());
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals("Sunrise", text(R.id.track_title));
        launcher.run(1000);
        assertEquals("0:01", text(R.id.time_current));
    }

    @Test
    public void buttonsAndRowsDriveThePlayer() throws Exception {
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        click(R.id.next);
        assertEquals("Harbour Lights", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Sunrise", text(R.id.track_title));
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("0:00", text(R.id.time_current));
        ListView list = screen.getListView();
        list.performItemClick(list, 2, 2);
        launcher.run(500);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Radio75017 live", text(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAndTheIndicators() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, service.getPlaylist().getRepeatMode());
    }

    @Test
    public void showsTrackInfoOfAnAssetAndOfTheLiveStream() throws Exception {
        contextItem(6, 1);
        assertEquals("Harbour Lights", dialogText(R.id.title_text));
        assertEquals("Harbour Lights, from the Radio75017 archive", dialogText(R.id.description_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        contextItem(6, 2);
        assertTrue(dialogText(R.id.title_text).startsWith("Radio75017 live"));
        assertTrue(dialogText(R.id.shoutcast_text), dialogText(R.id.shoutcast_text).startsWith("Stream is online"));
        assertTrue(dialogText(R.id.shoutcast_text).contains("Bitrate: 64 kbps"));
    }

    @Test
    public void anUnreachableStreamShowsTheErrorToast() throws Exception {
        launcher.server.stop();
        contextItem(6, 2);
        assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
        assertEquals("http://localhost:8000/Radio75017/", screen.lastHtml);
    }

    @Test
    public void sharesATrack() throws Exception {
        contextItem(4, 0);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Sunrise", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutDialogAndGotoCurrentTrack() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Radio, version 1.0", ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No track is playing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreationKeepsTheShownTrackInfo() throws Exception {
        contextItem(6, 0);
        launcher.controller.recreate();
        screen = (Radio75017) launcher.controller.get();
        launcher.run(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sunrise", dialogText(R.id.title_text));
    }
}
