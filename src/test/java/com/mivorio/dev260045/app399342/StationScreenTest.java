/*
 * Runs each station screen through the same jobs, for all stations or only those named in
 * -Dstations. The jobs cover the first start playing track 0, expansion and refresh through the
 * playlist manager, player buttons and list rows, the shuffle and repeat controls, and track-info
 * dialogs for an asset and the live stream. Sharing, the about dialog and recreation are covered
 * too. setUp waits for the list adapter and then runs the screen a further 500 ms. Each
 * interaction is followed by more running so posted work finishes before the asserts. Expected
 * titles and descriptions are read from each station's own arrays.
 */
package com.mivorio.dev260045.app399342;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;
import android.view.View;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of each station screen, run from the start as the host runs it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationScreenTest {
    /** The screens in the build; -Dstations=A,B runs the named ones alone. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> stations() {
        // Reads the "stations" system property as a comma list, defaulting to all 18 screens.
        List<Object[]> stations = new ArrayList<Object[]>();
        String all = "Radio75017,Radio75018,Radio75019,Radio75020,Radio75021,Radio75022,Radio75023,"
                + "Radio75024,Radio75025,Radio75027,Radio75028,Radio75030,Radio75031,Radio75033,Radio75034,"
                + "Radio75035,Radio75038,Radio75039";
        for (String station : System.getProperty("stations", all).split(",")) {
            // Each name becomes a one-element parameter set passed to the constructor, and "{0}"
            // labels the run with it.
            stations.add(new Object[] {station});
        }
        return stations;
    }

    private final String station;
    private Launcher launcher;
    private Activity screen;
    private AudioService service;
    /** The station's track titles and descriptions, as its arrays give them. */
    private String[] titles;
    private String[] descriptions;

    public StationScreenTest(String station) {
        this.station = station;
    }

    @Before
    public void setUp() throws Exception {
        launcher = Launcher.launch(station);
        screen = launcher.screen;
        // The service is fetched from the launcher by class name and cast, so its state and
        // playlist can be checked directly.
        service = (AudioService) launcher.service(AudioService.class.getName());
        Resources res = screen.getResources();
        titles = res.getStringArray(res.getIdentifier(station + "_track_titles", "array", screen.getPackageName()));
        descriptions = res.getStringArray(res.getIdentifier(station + "_track_descriptions", "array", screen.getPackageName()));
        // The list is awaited first, then the screen runs 500 ms more before any test starts.
        awaitList();
        launcher.run(500);
    }

    @After
    public void tearDown() {
        launcher.stop();
    }

    /** An expandable station's list arrives through its playlist manager (5 s at most). */
    private void awaitList() throws Exception {
        // Up to 50 rounds of 100 ms, ending as soon as the ListActivity has an adapter.
        for (int i = 0; i < 50 && ((ListActivity) screen).getListAdapter() == null; i++) {
            launcher.run(100);
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        // Running 500 ms lets the screen and the service handle the click before the test reads
        // their state.
        launcher.run(500);
    }

    /**
     * A context menu entry: the group picks the action, the id the row. A track-info request
     * reads its stream on other threads, so the screen runs until a dialog other than the
     * progress dialog or a new toast shows (10 s at most).
     */
    private void contextItem(int group, int row) throws Exception {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        // The toast count before the selection lets the wait below notice a new toast.
        int toasts = ShadowToast.shownToastCount();
        screen.onContextItemSelected(item);
        launcher.run(500);
        // Only group 6, track info, waits further. It stops when a new toast appears or when the
        // latest dialog is showing and is not the progress dialog, after at most 100 rounds of 100
        // ms.
        for (int i = 0; group == 6 && i < 100 && ShadowToast.shownToastCount() == toasts
                && (ShadowDialog.getLatestDialog() instanceof ProgressDialog || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            launcher.run(100);
        }
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStationAndPlaysTrackZeroOnTheFirstStart() throws Exception {
        // Row 1 must be described as "<title> - <description>" from the station's arrays.
        assertTrue(launcher.describe().contains("row 1: " + titles[1] + " - " + descriptions[1]));
        assertEquals(3, ((ListActivity) screen).getListAdapter().getCount());
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals(titles[0], text(R.id.track_title));
        // One more second of playback moves the current-time label from "0:00" to "0:01".
        launcher.run(1000);
        assertEquals("0:01", text(R.id.time_current));
    }

    /** An expandable list is expanded and saved through the manager, and Refresh does it again. */
    @Test
    public void anExpandableListComesThroughItsManagerAndRefreshReExpandsIt() throws Exception {
        Resources res = screen.getResources();
        // Whether the arrays need expansion decides what the manager left in its preferences:
        // "SAVED" for expandable stations and no STATUS for the rest.
        boolean expandable = Playlist.isExpandable(screen,
                res.getIdentifier(station + "_track_types", "array", screen.getPackageName()),
                res.getIdentifier(station + "_track_files", "array", screen.getPackageName()));
        SharedPreferences manager = screen.getSharedPreferences(
                "com.mivorio.dev260045.app399342." + station + ".PlaylistManager", Context.MODE_PRIVATE);
        assertEquals(expandable ? "SAVED" : null, manager.getString("STATUS", null));
        if (expandable) {
            // Clearing the preferences first means a SAVED status after Refresh can only come from
            // the new expansion.
            manager.edit().clear().commit();
            shadowOf(screen).clickMenuItem(R.id.refresh);
            launcher.run(1000);
            assertEquals("SAVED", manager.getString("STATUS", null));
            assertEquals(3, ((ListActivity) screen).getListAdapter().getCount());
        }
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
        assertEquals(titles[1], text(R.id.track_title));
        click(R.id.prev);
        assertEquals(titles[0], text(R.id.track_title));
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("0:00", text(R.id.time_current));
        ListView list = ((ListActivity) screen).getListView();
        // Clicking row 2 after Stop must start playback from that row's track.
        list.performItemClick(list, 2, 2);
        launcher.run(500);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(titles[2], text(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAndTheIndicators() throws Exception {
        // The menu sets the modes directly. The indicator boxes then toggle shuffle on and off and
        // move repeat from ALL_TRACKS to OFF to ONE_TRACK, each time with a toast naming the new
        // mode.
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, service.getPlaylist().getRepeatMode());
    }

    @Test
    public void showsTrackInfoOfAnAssetAndOfTheLiveStream() throws Exception {
        // Group 6, row 1 shows an asset's info dialog. It is closed with its positive button
        // before the live stream's dialog on row 2 is asked for.
        contextItem(6, 1);
        assertEquals(titles[1], dialogText(R.id.title_text));
        assertEquals(descriptions[1], dialogText(R.id.description_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        contextItem(6, 2);
        // The stream's title may be followed by more text, and its status line comes from the
        // local server: online at 64 kbps.
        assertTrue(dialogText(R.id.title_text).startsWith(titles[2]));
        assertTrue(dialogText(R.id.shoutcast_text), dialogText(R.id.shoutcast_text).startsWith("Stream is online"));
        assertTrue(dialogText(R.id.shoutcast_text).contains("Bitrate: 64 kbps"));
    }

    @Test
    public void anUnreachableStreamShowsTheErrorToast() throws Exception {
        // Without the server the stream's status page can't be read, so asking for row 2's info
        // ends in the error toast.
        launcher.server.stop();
        contextItem(6, 2);
        assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
        // The failing page is remembered: asked again, the screen shows the track without it.
        contextItem(6, 2);
        assertEquals(titles[2], dialogText(R.id.title_text));
    }

    @Test
    public void sharesATrack() throws Exception {
        // Group 4 shares row 0 as an ACTION_SEND whose text is "Listening to " plus the title.
        contextItem(4, 0);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to " + titles[0], share.getStringExtra(Intent.EXTRA_TEXT));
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
        // After the info dialog for row 0 is shown, the screen is recreated. It must be fetched
        // again from the controller because recreation gives a new activity instance.
        contextItem(6, 0);
        launcher.controller.recreate();
        screen = launcher.controller.get();
        launcher.run(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(titles[0], dialogText(R.id.title_text));
    }

    /**
     * Recreated while an asset's info is fetched: Android creates and prepares the restored
     * progress dialog before an expandable list is back (Robolectric restores no managed dialog,
     * so the test shows it again).
     */
    @Test
    public void recreationWhileGettingAnAssetsInfo() throws Exception {
        // The asset info request is started without waiting, and the screen is recreated while it
        // runs.
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        launcher.controller.recreate();
        screen = launcher.controller.get();
        // Showing dialog 3 again stands in for Android's restoring of the progress dialog;
        // PreparingDialogShadowActivity makes this call run onPrepareDialog as Android does. The
        // list must still arrive afterwards with three rows.
        screen.showDialog(3);
        awaitList();
        assertEquals(3, ((ListActivity) screen).getListAdapter().getCount());
    }
}
