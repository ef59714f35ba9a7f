/*
 * A list screen that shows a radio playlist and drives playback through AudioService. onCreate
 * either builds the playlist directly from array resources or asks Radio75035_PlaylistManager to
 * load or expand it, with results arriving through a broadcast receiver. onStart binds the audio
 * service and registers three receivers, and onStop unbinds and unregisters them, so they are live
 * only while the screen is visible. Buttons, list taps, the context menu and the options menu
 * become intents to the audio, cache, ringtone and playlist services or share intents.
 * Package-visible fields such as playlist, audioService, seekBar and the trackInfo strings are
 * shared with the receivers, runnables and listeners built with this activity.
 */
package com.mivorio.dev260045.app399342;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio75035 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultFlag = true;
    /**
     * One shared instance for every screen of this class; onCreate resolves the "classic" theme
     * through it for the action bar setup.
     */
    private static ThemeHelper themeChooser = new ThemeHelper();
    /**
     * Each receiver is created and registered in onStart only while its field is null, and is
     * unregistered and nulled in onStop, so at most one instance is registered at a time.
     */
    private Radio75035$AudioServiceReceiver audioReceiver;
    private Radio75035CacheSyncTask loadTask;
    private Radio75035$PlaylistManagerReceiver playlistReceiver;
    private Radio75035$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is then used to
     * theme the action bar and to supply the fallback share title.
     */
    int theme = -1;
    /**
     * Inflated when dialog 2 is first created; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll offset, and both skip their work while it is null.
     */
    private View trackInfoView;
    /**
     * Replaced in every onStart by the mode stored in PodcastPreferences.
     */
    private PlaybackMode playerSource = PlaybackMode.STREAM;
    /**
     * Created once by showToast and reused, so a new message replaces the text of the same toast.
     */
    private Toast toast = null;
    /**
     * onStop unbinds when either flag is set; serviceStarted is set just before a bind is
     * requested, and this class itself only clears serviceBound.
     */
    boolean serviceBound = false;
    private boolean serviceStarted = false;
    /**
     * These feature switches are fixed at their initial values in this class; they decide which
     * context-menu entries are added and handled and whether the share action provider is used.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean blinkVisible = false;
    /**
     * Created with the thread that constructs the activity, so the runnables posted to it run on
     * the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new Radio75035AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio75035CacheServiceConnection(this);
    /**
     * Started while playback is paused and stopped for the other states and in onStop.
     */
    PositionPoller timeBlink = new PositionPoller(new Radio75035BlinkRunnable(this));
    /**
     * Posted to the time view one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new Radio75035ProgressRunnable(this);
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Mirrors the last text passed to setTrackTitle, even when no title view exists; it is saved
     * as "StatusText" and compared with the no-track string by the receiver.
     */
    String statusText;
    /**
     * Package-visible so that the service connection can supply it; null before binding and after
     * onDestroy, so the uses here check it or go through isPlayingPlaylist.
     */
    AudioService audioService;
    private TextView titleView;

    /**
     * Text for the track info dialog, filled by setTrackInfo, shown by onPrepareDialog for dialog
     * 2, and carried across recreation in the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched: set by context group 6, consumed when dialog 3 is
     * prepared, cleared by postItemInfo and on asset errors, and parcelled as "GettingTrackInfo".
     */
    AudioItem pendingItem;
    /**
     * The running info fetch, which onDestroy cancels.
     */
    BackgroundTask itemTask;
    boolean resumePending;
    /**
     * Looked up lazily by setTimeText; seekBar is nulled in onStop and looked up again by the
     * receiver.
     */
    TextView timeView;
    /**
     * The playlist this screen shows; the playlist receiver replaces it when a load or expansion
     * finishes.
     */
    Playlist playlist;
    SeekBar seekBar;

    /** True while the configuration is changing. */
    private boolean configChanging;

    /** Saved state of the list view. */
    private Parcelable listState;

    /**
     * Whether the options menu keeps its refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before the refresh menu item existed, so that
     * onCreateOptionsMenu can show it later.
     */
    private boolean refreshPending;
    private MenuItem refreshMenuItem;

    /** Offset into the playlist (i.e., the index of the first item in the list). */
    private int listOffset;

    PlaylistLoadTask pendingTask;
    /**
     * Package-visible so that the cache connection can supply it; while it is null, the download
     * and delete actions send intents to AudioCacheService instead.
     */
    AudioCacheService cacheService;

    /**
     * The last URI recorded for a live-stream fetch; isNewHtml compares against it, and it is
     * saved as "LastBad7Html".
     */
    volatile String lastHtml;
    boolean showingTrackInfo;
    /**
     * True only for an activity created without saved state; refreshList uses it once to start the
     * first track.
     */
    boolean firstResume;
    private boolean playlistExpandable;

    /**
     * Fixed options of this screen: the elapsed time is shown, repeat is off by default.
     */
    static boolean showsElapsedTime() {
        return true;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Handles the transport buttons and indicators. Play hands the playlist to the service and
     * asks it to play the current index, or index 0 without a playlist. Pause and stop only send
     * their actions. Prev and next go through the service when it plays this playlist and
     * otherwise only move the local cursor. The shuffle box toggles the mode, and the repeat box
     * cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Explicit intent to the service's own class, carrying the action string the
                // service supplies.
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                i.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                i.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
                startService(i);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                startService(i);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                startService(i);
            }
        } else if (id == R.id.prev) {
            if (isPlayingPlaylist()) {
                // isPlayingPlaylist returning true guarantees audioService is non-null here.
                Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

                startService(i);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    // Only the playlist cursor moved, so the list is redrawn to show the new
                    // current row.
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();

                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                startService(i);
            } else {
                if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();

                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // With no playlist this reads as OFF, so the first tap selects ONE_TRACK.
            switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 shows the stored track info. Artist, album, year, shoutcast and description
        // each have a heading, a line and a text, and all three are shown only when that string is
        // non-empty and hidden with GONE otherwise. An empty title is replaced with the
        // track_has_no_title text.
        if (id == 2 && showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    titleText.setText(trackInfoTitle);
                } else {
                    titleText.setText(getString(R.string.track_has_no_title));
                }
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.GONE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
               }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.GONE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.GONE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            } else {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Posted to the scroll view's queue, so it runs after this preparation
                        // returns, once the description text is in place.
                        scrollView.post(new Radio75035ScrollRunnable(this, scrollView));
                    }
                }
            }
        } else if (id == 3) {
            if (pendingItem != null) {
                if (pendingItem.getType().isLiveStream()) {
                    // For live streams, a URI equal to lastHtml skips the fetch and posts empty
                    // stream info straight away; a null URI also takes that path.
                    if (this.isNewHtml(pendingItem.getUri())) {
                        final AudioItem item = pendingItem;
                        Radio75035TrackListener listener = new Radio75035TrackListener(this, item);
                        this.itemTask = new MetadataTask(listener);
                        ((MetadataTask) itemTask).execute(new String[] { item.getUri() });
                    } else {
                        this.postItemInfo(pendingItem, StreamInfo.empty());
                    }
                } else {
                    final AudioItem item = pendingItem;
                    Radio75035TrackInfoCallback callback = new Radio75035TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        this.itemTask = new AssetInfoTask(callback);
                        try {
                            String fname = item.getUri();
                            String path = playlist != null ? playlist.getFolder() : null;

                            // Example: folder "radio" and URI "a.mp3" open the asset
                            // "radio/a.mp3"; a null or empty folder opens the URI as it stands.
                            if (path != null && !"".equals(path)) fname = path + "/" + fname;
                            ((AssetInfoTask) itemTask).execute(getAssets().openFd(fname));
                        } catch (IOException e) {
                            // The asset couldn't be opened, so the fetch state is cleared before
                            // the item is handed to the updater.
                            e.printStackTrace();
                            itemTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Radio75035TrackInfoUpdater(this, item));
                            }
                        }
                    } else {
                        this.itemTask = new MetadataLoadTask(callback);
                        ((MetadataLoadTask) itemTask).execute(new String[] { item.getUri() });
                    }
                }
            } else {
                if (uiHandler != null) uiHandler.post(new Radio75035TrackInfoErrorToast(this));
            }
        }
    }

    /**
     * Builds the "listening to" share text for an item. An empty title falls back to the URI or to
     * an empty string. Otherwise the title is followed by the non-empty parts of artist, album and
     * year in parentheses, joined with commas, and by the URI when it is shareable. Example: title
     * "Song", artist "A", no album, year "1999" gives "Song (A, 1999)" inside the listening_to
     * string.
     */
    private String describeItem(AudioItem item) {
        String shareString = "";

        if (item != null) {
            shareString = item.getTitle();
            if (shareString == null || shareString.length() <= 0) {
                shareString = item.getUri();
                if (shareString != null && shareString.length() > 0) shareString = item.getUri();
                else shareString = "";
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                if (haveArtist || haveAlbum || haveYear) {
                    shareString += " (";
                    if (haveArtist) {
                        shareString += artist;
                        if (haveAlbum) shareString += ", " + album;
                        if (haveYear) shareString += ", " + year;
                    } else if (haveAlbum) {
                        shareString += album;
                        if (haveYear) shareString += ", " + year;
                    } else if (haveYear) {
                        shareString += year;
                    }
                    shareString += ")";
                }
                if (item.isUriShareable()) {
                    if (shareString.length() > 0) shareString += " ";
                    shareString += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, shareString);
    }

    /**
     * Called after an item in the context menu has been selected by the user.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int i = item.getItemId();

        // Item ids are list positions assigned in onCreateContextMenu, and -1 is passed straight
        // to the superclass.
        if (i != -1) {
            i += listOffset; // Adjust index for offset.
            switch (item.getGroupId()) {
                case 1: {
                    // Groups 1 to 3 set the item as ringtone, notification or alarm sound when
                    // that feature is on, and the selection counts as handled even when it is off.
                    if (ringtoneEnabled) {
                        setRingtone(i, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setRingtone(i, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setRingtone(i, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                }
                case 4: {
                    if (shareEnabled) {
                        Intent sendMsg = null;

                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(i);

                            if (selectedItem != null) {
                                String shareString = describeItem(selectedItem);

                                if (shareString.length() == 0) {
                                    shareString = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
                                }
                                sendMsg = new Intent(Intent.ACTION_SEND);
                                sendMsg.setType("text/plain");
                                sendMsg.putExtra(Intent.EXTRA_TEXT, shareString);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendMsg != null) this.startActivity(sendMsg);
                    }
                    result = true;
                    break;
                }
                // Group 6 stores the item and shows the progress dialog, whose preparation starts
                // the info fetch.
                case 6: {
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(i);

                        if (currentItem != null) {
                            currentItem.getType().isLiveStream();
                            pendingItem = currentItem;
                            showDialog(3);
                        }
                    }
                    result = true;
                    break;
                }
                case 14: {
                    playTrack(i);
                    result = true;
                    break;
                }
                case 15:
                    playTrack(i);
                    result = true;
                    break;
                // Pause (16) and stop (17) only act when the item is the current track of the
                // playlist the service is playing, and autoplay is switched off first.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i);

                        if (isCurrentItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent it = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                            startService(it);
                        }
                    }
                    result = true;
                    break;
                }
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i);

                        if (isCurrentItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent it = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                            startService(it);
                        }
                    }
                    result = true;
                    break;
                }
                // Resets the item's cache progress to 0; the current track also has its player
                // released, and the list redraws only if something changed.
                case 18: {
                    boolean updated = false;

                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i);

                        if (isCurrentItem) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.release();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(i), 0);
                            }
                            updated = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(i), 0);
                                updated = true;
                            }
                        }
                    }
                    if (updated) {
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();

                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    result = true;
                    break;
                }
                case 13: {
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem selectedItem = playlist.getItem(i);

                            if (selectedItem != null) {
                                cacheService.cancelDownload(selectedItem.getUri());
                            }
                        }
                    }
                    result = true;
                    break;
                }
                // Groups 11 and 12 download a non-live, downloadable item, with autoplay only for
                // 11. A bound cache service gets the call directly, and otherwise an explicit
                // DOWNLOAD intent starts AudioCacheService.
                case 11:
                case 12: {
                    if (playlist != null) {
                        boolean autoplay = (item.getGroupId() == 11);
                        AudioItem selectedItem = playlist.getItem(i);

                        if (selectedItem != null && selectedItem.isDownloadable()
                                && !selectedItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, autoplay);
                            } else {
                                final Intent serviceIntent = new Intent(
                                        "com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
                                        selectedItem.getUri());
                                serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", autoplay);
                                startService(serviceIntent);
                            }
                        }
                    }
                    result = true;
                    break;
                }
                // Deletes the item from the cache, by direct call when the cache service is bound
                // and by a DELETE intent otherwise.
                case 19: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(i);

                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(selectedItem.getUri());
                            } else {
                                final Intent serviceIntent = new Intent(
                                        "com.mivorio.dev260045.app399342.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
                                        selectedItem.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    result = true;
                    break;
                }
                default: {
                    result = super.onContextItemSelected(item);
                }
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Called when the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            // Inflates the radio controls into the stub; an inflated id of -1 leaves the layout's
            // own root id unchanged.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);

                if (titleView != null) {
                    try {
                        // If ColorParser rejects the value with IllegalArgumentException, the
                        // title keeps its layout color.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (theme == -1) {
            theme = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar,
                    false,
                    themeChooser.resolve(this, "classic"));

            ActionBarHelper.applyTheme(this, actionBar, theme);
        }
        ListView list = this.getListView();
        this.registerForContextMenu(list);
        backgroundView = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundView != null) {
            ImageLoader.loadResource(backgroundView, getResources(), R.drawable.radio75035_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null) {
            // The alpha byte 0x7F makes the frosting partly transparent over the background image.
            frostingView.setBackgroundColor(0x7F333333);
        }
        boolean trackInfoPending;

        // Restores the track info dialog state, the title and the refresh flags. trackInfoPending
        // becomes true when a fetch was running or the dialog was showing, and it selects the
        // playlist's maximum age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        firstResume = (savedInstanceState == null);
        // When the manager isn't busy, an expandable playlist is loaded with a maximum age of
        // 86400000 ms (one day), or 0 while track info is pending. A non-expandable one is built
        // directly from the array resources and shown.
        if (!Radio75035_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio75035_track_types,
                    R.array.Radio75035_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                playlist = new PlaylistExpander(this)
                        .setPath("Radio75035/radio_playlist_399342_260045_75035")
                        .addTracks(this,
                                R.array.Radio75035_track_files,
                                R.array.Radio75035_track_titles,
                                R.array.Radio75035_track_descriptions,
                                R.array.Radio75035_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                this.refreshList(list);
            }
        } else {
            // While the manager is busy, a fresh start recomputes the expandable flags and a
            // restored instance keeps its saved ones; a running expansion shows the spinner,
            // possibly deferred until the menu exists.
            if (savedInstanceState == null) {
                playlistExpandable = needRefreshAction = Playlist.isExpandable(this,
                        R.array.Radio75035_track_types,
                        R.array.Radio75035_track_files);
            }
            if (Radio75035_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        ActivityTracker.track(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) displayRotation = display.getRotation();
    }

    /**
     * Called after the context menu has been created.
     * This occurs when the user clicks, holds, and releases on a list item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The list position becomes each menu item's id and onContextItemSelected adds listOffset
        // back; the header and entries are added only for a valid playlist index.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int realIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(realIndex)) {
            AudioItem audioItem = playlist.getItem(realIndex);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The track info entry is offered only when the item exists.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                // The ringtone entry also needs a device with a phone type.
                if (isTelephonyAvailable()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Called when a dialog needs to be created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog newDialog = null;

        // Dialog 0 comes from DialogFactory, dialog 3 is an indeterminate progress dialog whose
        // cancel listener gets this activity, and dialog 2 is the track info dialog.
        switch (id) {
            case 0: {
                newDialog = DialogFactory.create(this);
                break;
            }
            case 3: {
                ProgressDialog pd = new ProgressDialog(this);

                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Radio75035CancelTaskListener(this));
                newDialog = pd;
                break;
            }

            case 2:
                // Kept in trackInfoView, which onPrepareDialog fills; Android creates a dialog
                // before it prepares it for the first time.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                newDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio75035OkListener(this))
                        .setOnCancelListener(new Radio75035CancelListener(this))
                        .create();
                break;
            default: {
                newDialog = super.onCreateDialog(id);
                break;
            }
        }
        return newDialog;
    }

    /**
     * Called when the Options Menu is to be created for the first time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With the provider enabled, the share item gets a share intent built now, and without it
        // the item is removed.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider sap =
                        (ShareActionProvider) shareItem.getActionProvider();

                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when the playlist can be refreshed, and a spinner
        // requested earlier is shown as soon as the item exists. Otherwise the item is removed and
        // its reference dropped, so later spinner requests only set refreshPending.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Called when the Activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // Cancels a running info fetch, allowing interruption, and drops the references to the
        // service, the pending item and the background drawables.
        if (itemTask != null) {
            itemTask.cancel(true);
            itemTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Called when an item in the list is clicked.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Plays the tapped row, mapped to its playlist index; a negative index is ignored.
        int realIndex = listOffset + position; // Adjust index for offset.
        if (realIndex >= 0) {
            playTrack(realIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Called when an Option Menu item has been selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(i);
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // Saves the list position before the expansion replaces the list.
                savePlaybackState();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            // The shuffle entries leave handled false, so they also reach ActionBarHelper and the
            // superclass.
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            // The repeat entries count as handled only when a playlist exists.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        // Items not handled above go to ActionBarHelper first and then to the superclass.
        if (!handled) handled = ActionBarHelper.handleOptionsItem(this, item);
        if (!handled) handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Call when the Activity is no longer in the foreground.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list position and the playlist state each time the screen leaves the
        // foreground.
        savePlaybackState();
        configChanging = false;
    }

    /**
     * Called before the options menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when the activity restarts after being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable playlist, the manager's stored status decides the next step: EXPANDED
        // expands again, SAVED reloads with a one-day maximum age, and any other status does
        // nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus playlistStatus = Radio75035_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Called after onStart() to restore a previously saved instance.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which runs after this and applies it to the list once.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Called when the activity comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Called when the activity is about to be destroyed and recreated.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Indicate that the configuration is changing.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called to store data for a reload.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stored both in the bundle and in the field; onCreate restores the remaining keys written
        // below.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise
        // nothing is written under "TrackInfoScrollY".
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Called when the activity becomes visible to a user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), theme);

        playerSource = PodcastPreferences.getPlaybackMode(this);

        // serviceStarted is set before binding, so further onStart calls don't bind again until
        // onStop clears it.
        if (!serviceBound && !serviceStarted) {
            serviceStarted = true;
            Intent i = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, this,
                    AudioService.class);

            i.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
            this.bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            // The audio service broadcasts handled by Radio75035$AudioServiceReceiver: state,
            // now-playing text, position, track change and error.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio75035$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                this.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio75035$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) this.registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            // The playlist manager's load, not-loaded, save, expand and error broadcasts, handled
            // by Radio75035$PlaylistManagerReceiver.
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio75035$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) this.registerReceiver(playlistReceiver, filter);
        }
        // Does nothing until the service connection has set audioService.
        refreshPlaybackUi();
    }

    /**
     * Called when the activity is no longer visible to the user.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Radio75035_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (timeBlink != null) {
            timeBlink.stop();
        }
        // Undoes everything onStart set up, so each onStart/onStop pair binds once and registers
        // each receiver once.
        if (serviceBound || serviceStarted) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStarted = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropped so that the title and seek bar views are looked up again after the next start.
        titleView = null;
        seekBar = null;
        hideRefreshSpinner();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Asks SetRingtoneService to set a playlist item as ringtone, notification or alarm sound.
     * This needs mounted external storage, a playlist and a valid index. Live streams are refused,
     * and so is the ringtone type on a device without a phone type. The service's result
     * broadcasts reach Radio75035$SetRingtoneReceiver.
     */
    private void setRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(index)
                        ? playlist.getItem(index)
                        : null;

                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);

                        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(type)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    void showToast(String message) {
        // Null or empty messages show nothing.
        if (message != null && message.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when isPlaying is true and the service is playing this playlist,
     * and the play button shows otherwise. Example: while the service plays a different playlist,
     * the play button stays visible.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean thisPlaylist = isPlaying && this.isPlayingPlaylist();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setVisibility(thisPlaylist ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setVisibility(thisPlaylist ? View.VISIBLE : View.GONE);
        }
    }

    boolean isNewHtml(String html) {
        // A null URI never counts as new.
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Selects the track, hands the playlist to the service and sends a play intent for the index.
     * The list adapter must already be set, because the item is read from it. Nulling titleView
     * lets refreshPlaybackUi write the new title. When serviceBound is false, the method binds
     * again with the same intent; otherwise it redraws the playback UI.
     */
    void playTrack(int index) {
        if (playlist != null) playlist.setCurrentIndex(index);
        final AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(index);

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            final Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            i.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", index);
            this.startService(i);
            titleView = null;
            if (!serviceBound) {
                serviceStarted = true;
                this.bindService(i, audioConnection, BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }
    }

    /**
     * Only the three RingtoneManager types are accepted, and any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String typeName = "";

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return typeName;
    }

    /**
     * Stores the first visible row, the pixel offset of its top (0 when the list has no children),
     * the player state name and the current track in this activity's private preferences;
     * refreshList reads the list position back.
     */
    private void savePlaybackState() {
        int i = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    void setTimeText(String time) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    final void setTrackTitle(String title) {
        // Stored before the view lookup, so the text survives in the saved state even without a
        // title view.
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    void postItemInfo(final AudioItem audioItem, final StreamInfo streamInfo) {
        // Cleared before posting, so the finished fetch is no longer saved as "GettingTrackInfo".
        itemTask = null;
        pendingItem = null;
        if (uiHandler != null) uiHandler.post(new Radio75035PlayTrackRunnable(this, audioItem, streamInfo));
    }

    /**
     * Fills in the track info fields from the item and its stream information.
     */
    void setTrackInfo(AudioItem audioItem, StreamInfo streamInfo) {
        // Real stream info adds the song title after a blank line and builds a five-line status
        // block. The block gives online when the status is non-zero and offline otherwise, then
        // the current and unique listeners, the peak, the maximum and the bitrate. Artist, album
        // and year are always blanked, so the dialog hides those sections. audioItem must not be
        // null.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.getCurrentListeners()),
                            Integer.valueOf(streamInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamInfo.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Returns true if the file for the given URI is present in the audio cache.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current track selected.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Hands a new playlist to the service while keeping its current track. When the service
        // holds a different playlist object that matches the new one, the old current index is
        // kept if it still points at the service's current item. Otherwise the item is searched
        // for in the new playlist, first by equality and then by URI. A non-matching old playlist
        // returns without touching the service. Example: old index 3, but the service's item is
        // now at 5 in the new list, so index 5 is selected.
        if (audioService != null && newPlaylist != null) {
            final Playlist oldPlaylist = audioService.getPlaylist();

            if (oldPlaylist != null) {
                Playlist.getEmpty();
                if (!oldPlaylist.equals((Object) playlist)) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();

                    if (index == -1 || !java.util.Objects.equals(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state whenever the service already
                // had a playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Asks the playlist manager to expand the playlist.
     */
    final void expandPlaylist() {
        final Intent managerIntent = new Intent(
                "com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(),
                Radio75035_PlaylistManager.class);
        final int playlistResId= R.array.Radio75035_track_files;
        final int playlistResId2 = R.array.Radio75035_track_titles;
        final int playlistResId4 = R.array.Radio75035_track_descriptions;
        final int playlistResId3 = R.array.Radio75035_track_types;
        final String playlistName = "Radio75035/radio_playlist_399342_260045_75035";
        final RepeatMode repeatMode = RepeatMode.OFF;

        // A playlist with path and modes but no tracks is stored as the manager's static current
        // playlist, and the intent then asks the manager to fill it from the four array resources.
        // SAVE_AFTER_EXPANDING asks for the result to be written to the JSON file. The
        // PLAYLIST_EXPANDED broadcast brings the result back.
        final Playlist temp = new PlaylistExpander(this)
                .setPath(playlistName)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(this.getPlaylistMode())
                .setRepeatMode(repeatMode)
                .setOwner(this.getClass().getName())
                .build();
        boolean error = false;

        if (temp != null) {
            Radio75035_PlaylistManager.setCurrentPlaylist(temp);
            managerIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", playlistResId);
            managerIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", playlistResId2);
            managerIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID", playlistResId4);
            managerIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", playlistResId3);
            managerIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                    "Radio75035_playlist.json");
            managerIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(managerIntent);
            showRefreshSpinner();
        } else {
            error = true;
        }
        // If no playlist could be built, the user is told and the existing list is redrawn.
        if (error) {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    final void refreshPlaybackUi() {
        // Acts only when the service is playing this playlist. The title is set only when
        // titleView is null, as after playTrack, so later refreshes keep the current title. A
        // position of -1 shows 0:00. While playing, the position updater is scheduled one second
        // later.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();

                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeView != null) {
                    timeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Takes the mode from the screen's playlist, then from the service, and falls back to
     * SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) mode = playlist.getPlaylistMode();
            else if (audioService != null) mode = audioService.getPlaylistMode();
            else mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Applies the mode to both the screen's playlist and the service's playlist and stores its
     * name under PLAYLIST_MODE; a null or empty toastMsg shows nothing.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMsg) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist temp = (audioService != null ? audioService.getPlaylist() :
                null);

        if (temp != null) {
            temp.setPlaylistMode(playlistMode);
        }
        final SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when the service is bound and its playlist matches this screen's playlist.
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE, in
     * the same preference file as the shuffle mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist no older than expirationMillis. The answer
     * is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist
     * instead.
     */
    private void loadPlaylist(long expirationMillis) {
        final Intent managerIntent = new Intent("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.action.LOAD",
                null, this, Radio75035_PlaylistManager.class);

        managerIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                "Radio75035_playlist.json");
        managerIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationMillis);
        this.startService(managerIntent);
    }

    private boolean isTelephonyAvailable() {
        final TelephonyManager telman = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports false.
        boolean isPhone = telman == null || (telman.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return isPhone;
    }

    void refreshList(final ListView l) {
        if (l != null) {
            // The adapter is created on the first call and later calls only swap its playlist; the
            // saved scroll position is then reapplied.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio75035));
            } else {
                final PlaylistAdapter pl = (PlaylistAdapter) this.getListAdapter();

                if (pl != null) pl.setPlaylist(playlist);
            }

            // Set to the saved list position.
            final SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);

                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Start playback on first launch if the service asks for it.
            if (firstResume && playlist != null && audioService != null) {
                final boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isStopped() && !isPlayingPlaylist)) {
                    playTrack(0);
                }
                firstResume = false;
            }
        }
    }

    private Intent createShareIntent() {
        String shareString = "";

        // While the service has a track, the text is the now-playing title (unless it is empty or
        // the no-track text) plus the shareable URI; otherwise the playlist's current item is
        // described. An empty result falls back to the action bar title.
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                shareString = getString(R.string.listening_to, title);
            }
            final AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null && currentItem.isUriShareable()) {
                if (shareString.length() > 0) shareString += " ";
                shareString += currentItem.getUri();
            }
        } else if (playlist != null) {
            // Get index of current track
            final int currentIndex = playlist.getCurrentIndex();

            if (currentIndex != -1) {
                final AudioItem currentItem = playlist.getCurrentItem();

                shareString = describeItem(currentItem);
            }
        }
        if (shareString.length() == 0) {
            shareString = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        return shareIntent;
    }

    private void showRefreshSpinner() {
        // Without the menu item the request is remembered in refreshPending and shown by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Asks the playlist manager to save the current playlist.
     */
    final void savePlaylist() {
        final Intent managerIntent = new Intent("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.action.SAVE",
                null,
                this,
                Radio75035_PlaylistManager.class);

        managerIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                "Radio75035_playlist.json");
        // The manager reads the playlist from this static slot, so it has to be set before the
        // SAVE intent starts the service.
        Radio75035_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(managerIntent);
    }
}
