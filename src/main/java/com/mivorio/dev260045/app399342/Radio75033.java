/*
 * Plays a radio playlist through a bound AudioService on a list screen. onCreate builds the
 * playlist from string-array resources, or asks Radio75033_PlaylistManager to load or expand it.
 * onStart binds the service and registers three receivers that write service state and loaded
 * playlists back into this activity's package-visible fields (playlist, audioService, seekBar,
 * timeBlink, statusText). Taps on rows, the transport buttons, the context menu and the options
 * menu become start-service intents for the audio, cache, ringtone or playlist-manager services.
 * onStop undoes the binding and registrations so the next onStart can repeat them. Track info is
 * fetched by tasks started when dialog 3 is prepared, and it lands in the trackInfo fields that
 * dialog 2 displays.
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

/**
 * The activity is its own click listener, so the play, pause and stop buttons wired in onCreate
 * all route to onClick.
 */
public class Radio75033 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Last text given to setTrackTitle. It is saved in instance state, and the receivers compare
     * it with the no-track string to decide whether to blank the title.
     */
    String statusText;
    private boolean retainingConfig;
    // Playlist and AudioService management
    AudioService audioService;
    /**
     * Each receiver is created and registered in onStart and unregistered and nulled in onStop;
     * the null check in onStart keeps it from being registered twice.
     */
    private Radio75033$AudioServiceReceiver audioServiceReceiver;
    private Radio75033$SetRingtoneReceiver setRingtoneReceiver;
    private Radio75033$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * When this is non-null the cache actions call it directly; otherwise they fall back to
     * start-service intents to AudioCacheService.
     */
    AudioCacheService audioCacheService;
    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new Radio75033AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio75033CacheServiceConnection(this);
    /**
     * Set when bindService is called and cleared in onStop; together with serviceConnected it
     * stops onStart from binding a second time.
     */
    private boolean serviceRequested = false;
    /**
     * Checked in onStart, playTrack and onStop before binding or unbinding; this class only ever
     * sets it to false.
     */
    boolean serviceConnected = false;
    /**
     * When true, onCreateOptionsMenu keeps the refresh item and stores it in refreshItem;
     * otherwise the item is removed.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources describe an expandable playlist. It decides whether onRestart
     * reloads or re-expands, and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Records a refresh-progress request made while there is no refreshItem, so
     * onCreateOptionsMenu can show the spinner once the item exists. It is saved across
     * recreation.
     */
    private boolean progressPending;
    /**
     * Refresh menu item whose action view is swapped for a progress layout. It is null until the
     * menu is built, or when refresh is not offered.
     */
    private MenuItem refreshItem;
    /**
     * True only on a fresh start with no saved state. refreshList uses it once to start track 0
     * and then clears it.
     */
    boolean initialLoad;
    boolean cacheServiceConnected;
    /**
     * Switches for the context-menu sound and share actions. Both the menu builder and the
     * selection handler check them, so a disabled action can neither appear nor run.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * List scroll state written in onSaveInstanceState, read in onRestoreInstanceState, and
     * applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Display rotation captured at the end of onCreate; it stays -1 when no display is returned.
     */
    private int displayRotation = -1;

    // Background Image, Activity State and Theme
    private ImageView backgroundImage;
    private static boolean firstRun = true;
    /**
     * -1 means not yet resolved; onCreate fills it in from ActionBarHelper.getThemeId only in that
     * case.
     */
    int themeStyle = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();

    // Playlist and AudioService
    Playlist playlist;
    /**
     * Overwritten in onStart from PodcastPreferences each time the activity starts.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    // HTTP Request and TrackInfoTask
    BackgroundTask infoTask;
    /**
     * Cancelled and cleared in onStop; the lookups started for dialog 3 are stored in infoTask
     * instead.
     */
    private BackgroundTask trackInfoTask;
    /**
     * Item whose info dialog 3 is fetching. It is saved across recreation, and a restored non-null
     * value changes the max age onCreate passes to loadPlaylist.
     */
    AudioItem pendingItem;
    BackgroundTask playlistTask;

    // TrackInfo Dialog and it's UI elements
    private View trackInfoView;
    /**
     * Whether the info dialog is open. onPrepareDialog fills dialog 2 only while it is true, and
     * onSaveInstanceState saves the dialog's scroll only then.
     */
    boolean showingTrackInfo;
    /**
     * Info dialog section texts. A null or empty value hides that section's heading, divider and
     * text in onPrepareDialog, except the title, which falls back to a no-title string.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog, captured in onSaveInstanceState and restored into this
     * field in onCreate with a default of 0.
     */
    int trackInfoScrollY;

    // AudioService UI elements
    SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText and never cleared in onStop. The receivers check it for null
     * before changing its visibility.
     */
    TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    /**
     * Added to list row positions to get playlist indexes. Nothing in this class assigns it, so it
     * stays 0 and positions equal indexes.
     */
    private int listOffset;

    boolean blinkVisible = false;
    /**
     * Created with the looper of the thread that constructs the activity, the main thread, so
     * posted info results and errors run on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Drives the blinking elapsed-time display. It is started on Paused, and stopped when playback
     * resumes, is prepared or stops, and in onStop.
     */
    PositionPoller timeBlink =
            new PositionPoller(new Radio75033BlinkRunnable(this));

    // Used to request the seek position on a regular interval for display in the UI
    Runnable positionUpdater = new Radio75033PositionUpdater(this);

    // Metadata URL that last gave a bad response
    volatile String lastBadHtml;

    // Toast is reused to reduce the length of time toasts are queued.
    private Toast toast = null;

    /**
     * loadPlaylist()
     * Called to load the playlist from disk.
     */
    private void loadPlaylist(long maxage) {
        // Asks the playlist manager service to LOAD the saved JSON file, with maxage as
        // MAX_AGE_MILLISECS. The caller passes 86400000 (one day) normally, and onCreate passes 0
        // after a recreation with an info lookup pending or open. The playlist receiver handles
        // the LOADED and NOT_LOADED broadcasts.
        Intent playlistIntent = new Intent(
                "com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.action.LOAD",
                null, this,
                Radio75033_PlaylistManager.class);
        playlistIntent.putExtra(
                "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                "Radio75033_playlist.json");

        playlistIntent.putExtra(
                "com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxage);
        startService(playlistIntent);
    }

    void refreshList(ListView view) {
        // With no list view there is nothing to refresh, and initialLoad stays set for a later
        // call.
        if (view == null) {
            return;
        }

        // The first call creates the adapter over the current playlist; later calls swap the
        // playlist into the existing PlaylistAdapter rather than building a new one.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio75033));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restores the scroll position stored by savePlaylistState from this activity's private
        // preferences; with nothing stored it returns to row 0 at offset 0.
        SharedPreferences settings = getPreferences(0);

        if (settings != null) {
            int index = settings.getInt("listIndex", 0);
            int top = settings.getInt("listTop", 0);
            ListView listView = getListView();
            listView.setSelectionFromTop(index, top);
        }

        // Runs once after a fresh start, and only once both the playlist and the service exist. If
        // either is missing, initialLoad stays true so a later refresh can still start playback.
        if (initialLoad && (playlist != null) && (audioService != null)) {
            boolean sameList = playlist.matches(audioService.getPlaylist());
            // Starts track 0 when nothing is playing, or when the service is stopped on a different
            // list. It leaves alone a service that is already playing this list.
            if (audioService.isIdle() ||
                      (audioService.isStopped() && !sameList)) {
                playTrack(0);
            }
            initialLoad = false;
        }
    }

    /*
     * buildTrackLabel()
     * Private method to build a label for an item
     */
    private String buildTrackLabel(AudioItem item) {
        // Returns the listening_to string wrapped around a label. A null item gives an empty
        // label.
        String msg = "";

        if (item != null) {
            msg = item.getTitle();
            // With a title the label is the title followed by the non-empty artist, album and year
            // in parentheses. For example, an empty artist, album "A" and year "1999" give "Title
            // (A, 1999)"; with none of the three there are no parentheses.
            if (msg != null && msg.length() > 0) {
                String trackArtist = item.getArtist();
                String albumName = item.getAlbum();
                String trackYear = item.getYear();

                boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
                boolean hasAlbum = (albumName != null && albumName.length() > 0);
                boolean hasYear = (trackYear != null && trackYear.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    msg = msg + " (";

                    if (hasArtist) {
                        msg = msg + trackArtist;
                        if (hasAlbum) {
                            msg = msg + ", " + albumName;
                        }
                        if (hasYear) {
                            msg = msg + ", " + trackYear;
                        }
                    } else if (hasAlbum) {
                        msg = msg + albumName;
                        if (hasYear) {
                            msg = msg + ", " + trackYear;
                        }

                    } else if (hasYear) {
                        msg = msg + trackYear;
                    }
                    msg = msg + ")";

                }

                // A shareable item's URI is appended after a space.
                if (item.isUriShareable()) {
                    if (msg.length() > 0) {
                        msg = msg + " ";
                    }
                    msg = msg + item.getUri();
                }
            } else {
                // With no title the label is the URI, or empty when the URI is null or empty.
                msg = item.getUri();
                if (msg == null || msg.length() <= 0) {
                    msg = "";
                } else {
                    msg = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, msg);
    }

    /*
     * setSystemSound()
     * Private method used to set a system sound on the device to an item in the playlist.
     */
    private void setSystemSound(int index, int ringtoneType) {
        // Requires mounted external storage. Each failure path shows a long toast instead of
        // starting SetRingtoneService.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An out-of-range index gives null and leads to the could-not-get-item toast.
                AudioItem audioItem = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
                if (audioItem != null) {
                    // A live stream is refused with a message naming the requested sound type.
                    if (audioItem.getType().isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType));
                        Toast toast = Toast.makeText(
                                this,
                                message,
                                Toast.LENGTH_LONG
                        );
                        toast.show();
                    } else if (!isNotPhoneDevice() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast toast = Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG
                        );
                        toast.show();
                    } else {
                        // Start a service to set the system sound
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", audioItem);
                        ringtoneIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        // The service receives the item, the playlist's folder and the sound type.
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast toast = Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG
                    );
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                );
                toast.show();
            }

        } else {
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType));
            Toast toast = Toast.makeText(
                    this,
                    message,
                    Toast.LENGTH_LONG
            );
            toast.show();
        }
    }

    void showStreamInfo(AudioItem item, StreamInfo streamInfo) {
        // The lookup is marked finished before the result is posted, so the next dialog-3
        // preparation starts clean. The poster runs later on uiHandler's thread.
        infoTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            uiHandler.post(new StreamInfoPoster(this, item, streamInfo));
        }
    }

    /*
     * setStreamTrackInfo()
     * Fills the track info fields from the item and the stream's metadata.
     */
    void setStreamTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // StreamInfo.empty() is a sentinel compared by identity, so a different StreamInfo with
        // empty fields still takes the first branch. item must not be null on either path.
        if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
            // Sections are joined with the platform line separator.
            String newline = System.getProperty("line.separator");
            // When the stream reports a song title, it goes under the item title after a blank
            // line.
            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. The lines that follow
            // give current and unique listeners, peak listeners, maximum listeners and bitrate,
            // one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.getCurrentListeners()),
                            Integer.valueOf(streamInfo.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamInfo.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamInfo.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamInfo.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked for streams, so onPrepareDialog hides those
        // three sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /*
     * setPlaylistMode()
     * Sets the playlist mode on the playlists and stores it in the preferences.
     */
    private void setPlaylistMode(PlaylistMode newMode, String modeToast) {
        // The mode is written to both the activity's list and the service's list, because those
        // references can point at different objects.
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        Playlist sourceList = (audioService != null)?audioService.getPlaylist():null;
        if (sourceList != null) {
            sourceList.setPlaylistMode(newMode);
        }
        // Stored under PLAYLIST_MODE in the shared AudioActivity preferences file; commit writes
        // synchronously before returning.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        // Menu selections pass null to change the mode silently; the shuffle indicator passes a
        // message to toast.
        if ((modeToast != null) && (modeToast.length() > 0)) {
            showToast(modeToast);
        }
    }

    /*
     * setRepeatMode()
     * Sets the repeat mode of the AudioService instance to the desired mode.
     */
    private void setRepeatMode(RepeatMode newMode, String modeToast) {
        // Repeat mode goes to the service object and to the activity's list, not to the service's
        // playlist.
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        // Stored under REPEAT_MODE in the same preferences file as the playlist mode.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if ((modeToast != null) && (modeToast.length() > 0)) {
            showToast(modeToast);
        }

    }

    /*
     * updatePlayPauseButtons()
     * Update the play and pause buttons. At any time one should be visible and the other hidden.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when playing and the service's list is this one; in every
        // other case the play button shows. For example, with isPlaying true but the service on
        // another list, the play button stays visible.
        boolean isPlayingToList = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingToList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingToList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /*
     * isCachedFile()
     * Checks whether the cache service holds a downloaded file for the given uri.
     */
    boolean isCachedFile(String uri) {
        // True only with a cache service attached, a non-empty uri, and an existing file at the
        // path the cache service gives for it. A null service or uri returns false before the file
        // system is touched.
        return (audioCacheService != null)
                && (uri != null)
                && (uri.length() > 0)
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /*
     * isNewMetadata()
     * Checks a track's metadata url against the last one for which we got a bad response. If not the
     * same then try to download it.
     */
    boolean isNewMetadata(String metadata) {
        boolean result;

        // A null URL counts as not new, so no fetch starts. Any other URL is new unless it equals
        // lastBadHtml, and a null lastBadHtml makes every non-null URL new.
        if (metadata == null) {
            result = false;
        } else {
            result = !metadata.equals(lastBadHtml);
        }

        return result;
    }

    /*
     * playTrack(int)
     * Playlist contains the list of items to play, audioService is the control service. This
     * routine updates the items then calls the service to start playback. If service isn't already
     * connected then bind to it.
     */
    void playTrack(int index) {
        if (playlist != null) {
            // The current index is set first, so the list the service receives already points at
            // the chosen track.
            playlist.setCurrentIndex(index);
        }
        // Requires a list adapter. refreshList only calls this after creating one, and row clicks
        // need a populated list.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        // Without a service only the list's current index changes; no intent is sent and no bind
        // happens.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Radio75033.this,
                    audioService.getClass());
            // TRACK_INDEX tells the service which track to play; the intent is addressed to the
            // runtime class of the bound service.
            intent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the title view makes updateProgress set the title from the service's
            // now-playing text on its next run.
            trackTitleView = null;
            // When not connected, the same play intent is used to bind; when connected, the
            // progress display is refreshed at once.
            if (!serviceConnected) {
                serviceRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    /*
     * syncServicePlaylist()
     * Hands a newly loaded playlist to the audio service, keeping the service's current track
     * selected when both lists come from the same source.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without both a service and a new list.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist audioPlaylist = audioService.getPlaylist();
            // When the service has no list, the new list is handed over with its own index and
            // state unchanged.
            if (audioPlaylist != null) {
                Playlist.getEmpty();

                // The index is carried over only when the service's list differs from the
                // activity's current list but matches the new one. A service on an unrelated list
                // is left untouched and receives nothing.
                if (!audioPlaylist.matches(playlist)) {
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the service's current
                    // item. Otherwise the item is searched with indexOf and then by URI; for
                    // example, a current item found at 5 in the new list makes 5 the index.
                    int currentTrack = audioPlaylist.getCurrentIndex();
                    if (currentTrack == -1
                            || !java.util.Objects.equals(audioPlaylist.getItem(currentTrack),
                            audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrack = newPlaylist.indexOf(audioItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index that is -1 or out of range leaves the new list's index as it was.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                // The new list takes the service's playback state before it replaces the service's
                // list.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /*
     * showToast()
     * Reuses a single Toast instance to show the supplied message.
     */
    void showToast(String message) {
        // A null or empty message shows nothing.
        if ((message != null) && (message.length() > 0)) {

            // Create a toast instance if one doesn't exist
            if (toast == null) {
                // The toast is created once with empty text, and setText below supplies each
                // message.
                toast = Toast.makeText(
                        this,
                        "",
                        Toast.LENGTH_SHORT
                );
            }
            if (toast != null) {
                // Set the message and display the toast
                toast.setText(message);
                toast.show();
            }
        }
    }

    /*
     * getSoundTypeName()
     * Method used to lookup the string name of a given type of system sound
     */
    private String getSoundTypeName(int ringtoneType) {
        // Maps the three RingtoneManager sound types to their display names; any other type throws
        // IllegalArgumentException.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    void setTimeText(String timeText) {
        // The time view is found once and kept, because onStop does not clear it.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is stored even when no title view exists, so the text still reaches the saved
        // instance state.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void expandPlaylist() {
        // Builds an EXPAND request for the playlist manager that carries the track resource
        // arrays. The bootstrap list is stored as the manager's current playlist before the
        // service is started.
        Intent playlistIntent = new Intent(
                "com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio75033_PlaylistManager.class
        );

        // Build the playlist to expand
        PlaylistExpander expander = new PlaylistExpander(this);

        // The bootstrap has the path, mode, repeat and owner, but no tracks; the non-expandable
        // path in onCreate adds the tracks directly.
        Playlist bootstrap = expander.setPath(
                "Radio75033/radio_playlist_399342_260045_75033")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // A null build shows a toast and redraws the list with whatever playlist is current, so no
        // spinner is left running.
        if (bootstrap != null) {

            Radio75033_PlaylistManager.setCurrentPlaylist(bootstrap);
            playlistIntent.putExtra(
                    "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio75033_track_files);
            playlistIntent.putExtra(
                    "com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio75033_track_titles);
            playlistIntent.putExtra(
                    "com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio75033_track_descriptions);
            playlistIntent.putExtra(
                    "com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio75033_track_types);
            playlistIntent.putExtra(
                    "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                    "Radio75033_playlist.json");
            // Asks the manager to save after expanding, under the same file name that loadPlaylist
            // and savePlaylist use.
            playlistIntent.putExtra(
                    "com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(playlistIntent);
            // Shows the spinner now, or marks it pending until the menu builds the refresh item.
            showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG
            );
            toast.show();
            refreshList(getListView());
        }

    }

    final PlaylistMode getPlaylistMode() {

        PlaylistMode result = null;

        if (result == null) {
            // Prefers the activity's list, then the service's mode, and uses SEQUENTIAL when
            // neither exists.
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }


        return result;
    }

    private void savePlaylistState() {
        // Saves the first visible row and its pixel offset for refreshList to restore; an empty
        // list saves offset 0.
        int index = getListView().getFirstVisiblePosition();
        View first = getListView().getChildAt(0);
        int offset = ((first == null) ? 0 : first.getTop());
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", offset);
                // Player state and current index are stored only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist is loaded, and the service's list is the
     * same as this one per matches.
     */
    final boolean isPlayingThisPlaylist() {
        return ((audioService != null)
                && (playlist != null)
                && playlist.matches(audioService.getPlaylist()));
    }

    private boolean isNotPhoneDevice() {
        // Returns true when no TelephonyManager is available or the device reports any phone type
        // other than PHONE_TYPE_NONE.
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    private Intent buildShareIntent() {
        // Share text comes first from the service's now-playing text plus any shareable URI, then
        // from the playlist's current item, then from the app title.
        String shareText = "";

        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            String noTrack = getString(R.string.no_track);
            // The no-track placeholder is never shared as a title.
            if ((title != null) && (title.length() > 0) && (!title.equals(noTrack))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isUriShareable()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            // Used only when the service has no current track; buildTrackLabel already wraps the
            // label in listening_to.
            shareText = buildTrackLabel(playlist.getCurrentItem());
        }

        // The app title fills in only when the service path produced no text.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    private void showRefreshProgress() {
        // Swaps the refresh item for a progress layout; without the item, progressPending asks
        // onCreateOptionsMenu to do it later.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        // progressPending is cleared as well, so a later menu build does not show a spinner for
        // finished work.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        progressPending = false;
    }

    final void updateProgress() {
        // Only this screen's playlist is reflected; when the service plays another list, the views
        // are left as they are.
        if ((audioService != null) && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is taken from the service only when the title view is null, which
                // happens after playTrack, onStop or before the first lookup.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means the service has none yet and shows 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // While playing, positionUpdater is posted on the time view to run after 1000 ms.
                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            // The buttons follow the service's real playing state, not the last broadcast.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        // Publishes the current playlist as the manager's current playlist and then sends SAVE for
        // the JSON file.
        Intent playlistIntent = new Intent(
                "com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.action.SAVE",
                null, this,
                Radio75033_PlaylistManager.class);
        playlistIntent.putExtra(
                "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                "Radio75033_playlist.json");
        Radio75033_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this screen's list to the service and plays its current index with player
            // type 3, taking over the service even if it was on another list.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent prevIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist the index falls back to 0.
                    int index = ((playlist != null) ? playlist.getCurrentIndex() : 0);
                    prevIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", index);
                    prevIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
                    startService(prevIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop go to the service whatever list it is playing.
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it plays this list. Otherwise they
                // just move the list's current index and redraw the rows.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        );
                        toast.show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        );
                        toast.show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL becomes
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the current mode
                // from the playlist, or treating it as OFF when there is none.
                RepeatMode repMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repMode) {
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
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        // Item ids are row positions set by onCreateContextMenu; an id of -1 goes straight to the
        // superclass.
        int index = item.getItemId();
        if (index != -1) {
            result = true;
            // listOffset turns the row position back into a playlist index.
            index = listOffset + index;
            // The group id chooses the action. onCreateContextMenu here adds groups 1, 2, 3, 4 and
            // 6, and unknown groups go to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    // Each sound action re-checks its flag, so a disabled action does nothing even
                    // if its group id arrives.
                    if (ringtoneEnabled) {
                        // Set system ringtone to the selected item
                        setSystemSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        // Set system notification sound to the selected item
                        setSystemSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        // Set system alarm sound to the selected item
                        setSystemSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        // Start a share dialog to share the selected item
                        if (playlist != null) {
                            // Share builds the same label as the playlist fallback in
                            // buildShareIntent and sends it as plain text.
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String shareText = buildTrackLabel(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast toast = Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG
                                );
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG
                            );
                            toast.show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Show info for the selected item
                    if (playlist != null) {
                        // Both branches store the item and show dialog 3; onPrepareDialog chooses
                        // between the stream lookup and the file lookup.
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.getType().isLiveStream()) {
                                // Get the info for a live stream
                                pendingItem = audioItem;
                                showDialog(3);
                            } else {
                                // Get the info for a file
                                pendingItem = audioItem;
                                showDialog(3);
                            }
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen row.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause, stop and release act only when the service plays this list and
                        // the chosen row is that list's current track.
                        boolean isSelected = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                        if (isSelected) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            // Pause audioService
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isSelected = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                        if (isSelected) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            // Stop audioService
                            Intent pauseIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        boolean isSelected = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                        if (isSelected) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            // Releasing the current track also resets its cache progress to 0. For
                            // any other row only the cache progress is reset, and only with a
                            // cache service attached.
                            audioService.release();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }

                            updated = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            updated = true;
                        }
                        // The rows are redrawn only if something was changed.
                        if (updated) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {

                            // The cache service is called directly when attached; otherwise the
                            // same request goes as a DELETE intent with the item's URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                // Delete from cache
                                Intent intent = new Intent(
                                        "com.mivorio.dev260045.app399342.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev260045.app399342.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Only downloadable items that are not live streams are cached. Group
                            // 12 passes false where group 11 passes true, matching the AUTOPLAY
                            // extra on the intent path.
                            if (audioItem.isDownloadable()) {
                                // Cache file
                                if (!audioItem.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.mivorio.dev260045.app399342.extra.FROM_URI",
                                                audioItem.getUri());
                                        intent.putExtra(
                                                "com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                // Cache file and play it
                                if (!audioItem.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.mivorio.dev260045.app399342.extra.FROM_URI",
                                                audioItem.getUri());
                                        intent.putExtra(
                                                "com.mivorio.dev260045.app399342.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null) {
                        // Cancelling requires an attached cache service and has no intent
                        // fallback.
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }


    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Bind the selected music controls design
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is inflated with the radio controls layout; with NO_ID as the inflated id, the
        // inflated root keeps its own id.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) stubView.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // If parsing throws IllegalArgumentException, the title keeps the layout's
                        // color.
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Do nothing
                    }
                }
            }
        }

        // Only play, pause and stop are wired to onClick here.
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

        // Theme the ActionBar
        if (Radio75033.this.themeStyle == -1) {
            // Resolved only once; a theme already set is kept.
            Radio75033.this.themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false,
                    themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, Radio75033.this.themeStyle);
        }

        // Enable the context menu for the list view
        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadResource(
                    backgroundImage,
                    getResources(),
                    R.drawable.radio75033_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean backgroundTasksStarted = false;
        // Restores the info dialog fields, the title and the menu flags after a recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending or open info lookup counts as started background work, which makes
            // onCreate pass a max age of 0 to loadPlaylist instead of 86400000.
            backgroundTasksStarted = ((pendingItem != null) || showingTrackInfo);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored title goes straight to the view so it shows before any broadcast.
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // True only without saved state, so track 0 auto-starts once per fresh launch and not
        // after rotation.
        initialLoad = (savedInstanceState == null);
        // When the manager is idle, an expandable playlist is loaded from its file with refresh
        // offered, and a fixed one is built from the resources and shown immediately.
        if (!Radio75033_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio75033_track_types, R.array.Radio75033_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is one day.
                long maxAge = (backgroundTasksStarted || showingTrackInfo) ? 0 : 86400000;
                loadPlaylist(maxAge);
            } else {
                // Build the playlist from resources
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setPath("Radio75033/radio_playlist_399342_260045_75033")
                        .addTracks(
                                this,
                                R.array.Radio75033_track_files,
                                R.array.Radio75033_track_titles,
                                R.array.Radio75033_track_descriptions,
                                R.array.Radio75033_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, the expandable flag is recomputed only on a fresh start;
            // a recreation keeps the restored flags.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio75033_track_types, R.array.Radio75033_track_files);

                needRefreshAction = playlistExpandable;
            }
            // An expansion already running shows progress, or marks it pending until the menu
            // exists.
            if (Radio75033_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // UI initialization
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(
                this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ActivityTracker.track(this);

        Display display = ((WindowManager)getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because the only view registered for a context menu is the list view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Each menu item's id is the row position, and onContextItemSelected adds
                // listOffset back.
                menu.add(
                        6,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry appears only when isNotPhoneDevice is true, the same condition
            // under which setSystemSound accepts a ringtone.
            if (ringtoneEnabled && isNotPhoneDevice()) {
                menu.add(
                        1,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(
                        2,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(
                        3,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(
                        4,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // 3 is the indeterminate wait shown while track info loads; its cancel listener
            // receives this activity.
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio75033ProgressCancelListener(this));
                break;
            // 0 is built by DialogFactory.
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The info view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its widgets. It is inflated without a parent
                // because the dialog supplies one.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog
                        .Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                        .setOnCancelListener(new Radio75033InfoCancelListener(this))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // shareMenuEnabled starts false and this class never sets it, so the share item is removed
        // here.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent sendIntent = buildShareIntent();
                    shareProvider.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is appended after the radio menu.
        inflater.inflate(R.menu.default_options_menu, menu);

        // With refresh offered, the item is kept and any pending progress is shown. Otherwise the
        // item is removed and refreshItem is cleared, so progress calls only set the pending flag.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        // Cancel and deallocate the task for getting track information if necessary
        if (infoTask != null) {
            // Cancels a running info lookup and drops the references to it, the pending item and
            // the service.
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            // Both the image and background drawables are cleared so the view lets go of them.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        // Negative indexes are ignored; any other tap plays that row.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            result = true;
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (itemId == R.id.refresh) {
            result = true;
            // The scroll position is saved before expanding so the redrawn list returns to it.
            savePlaylistState();
            expandPlaylist();
        } else if (itemId == R.id.share) {
            result = true;
            Intent sendIntent = buildShareIntent();
            startActivity(sendIntent);
        } else if (itemId == R.id.shuffle_mode_on) {
            // Shuffle items leave result false, so the item also goes to ActionBarHelper and the
            // superclass.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            // Repeat items count as handled only when a playlist exists.
            if (playlist != null) {
                result = true;
                setRepeatMode(RepeatMode.OFF, null);
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                result = true;
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                result = true;
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
        } else if (itemId == R.id.goto_current_track) {
            // This item always just shows the no-current-track toast.
            result = true;
            Toast toast = Toast.makeText(
                    this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG
            );
            toast.show();
        }
        // Items not handled here go to ActionBarHelper first, then to the superclass.
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        // The list scroll position is stored every time the activity leaves the foreground.
        savePlaylistState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Dialog 2 is filled only while showingTrackInfo is true. Each section (artist,
                // album, year, stream status, description) shows its heading, divider and text
                // when its field is non-empty, and hides all three otherwise.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (textView != null) {
                            // A missing title shows the no-title string instead of hiding the
                            // section.
                            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                                textView.setText(trackInfoTitle);
                            } else {
                                textView.setText(getString(R.string.track_has_no_title));
                            }
                        }

                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);

                                // A ScrollToBottom runnable is posted on the scroll view, so it
                                // runs after the text change has been laid out.
                                ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scroller != null) {
                                    scroller.post(new ScrollToBottom(this, scroller));
                                }
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case 3:
                // Starts the info request for the item chosen in the context menu. A stream whose
                // URL last gave a bad response is not fetched again and shows StreamInfo.empty()
                // instead.
                AudioItem item = pendingItem;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        if (isNewMetadata(item.getUri())) {
                            pendingItem = item;
                            MetadataCallback callback = new MetadataCallback(this, item);
                            MetadataTask task = new MetadataTask(callback);
                            // The task is stored in infoTask so onDestroy can cancel it.
                            infoTask = task;
                            task.execute(item.getUri());
                        } else {
                            showStreamInfo(item, StreamInfo.empty());
                        }
                    } else {
                        pendingItem = item;
                        Radio75033InfoCallback callback = new Radio75033InfoCallback(this, item);
                        // Asset items are opened inside the playlist folder when one is set; for
                        // example, folder "radio" and uri "a.mp3" open "radio/a.mp3".
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            infoTask = task;
                            try {
                                String uri = item.getUri();
                                String dirName = playlist != null ? playlist.getFolder() : null;
                                if ((dirName != null) && !"".equals(dirName)) {
                                    uri = dirName + "/" + uri;
                                }
                                task.execute(getAssets().openFd(uri));
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;

                                if (uiHandler != null) {
                                    uiHandler.post(new ErrorPoster(this, item));
                                }
                            }
                        } else {
                            // Non-asset files are read from their URI.
                            MetadataLoadTask task = new MetadataLoadTask(callback);
                            infoTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    // With no pending item, only an error is posted.
                    if (uiHandler != null) {
                        // Show error
                        uiHandler.post(new NoItemPoster(Radio75033.this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists react to a restart, based on the manager's stored status.
        // EXPANDED re-runs expansion, SAVED reloads with a one-day max age, and any other status
        // does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio75033_PlaylistManager.getStoredStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only the list state is picked up here; onResume applies it and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once after a restore, so later resumes keep the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }


    @Override
    public Object onRetainNonConfigurationInstance() {

        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    // Save current state of activity in instance state.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The state is also kept in listState, so onResume reapplies it if the activity survives.
        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);

        // pendingItem is written only when set; on restore a missing key reads as null.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll comes from the open dialog's scroll view. Otherwise the key is left out and
        // onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        // Re-apply the action bar theme
        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

        sourceType = PodcastPreferences.getPlaybackMode(this);

        // serviceRequested is set before bindService, so a second onStart before onStop does not
        // bind again.
        if (!serviceConnected && !serviceRequested) {
            serviceRequested = true;
            Intent intent =
                    new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, Radio75033.this,
                            AudioService.class);
            // Player type 3, the same value the play button sends.
            intent.putExtra(
                    "com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, which onStop restores, so every
        // registration pairs with one unregistration.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");

            // Adding CATEGORY_DEFAULT lets broadcasts that carry that category match; broadcasts
            // with no category match either way.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio75033$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio75033$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75033.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio75033$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the views up to date if the service is already bound; with audioService still
        // null, nothing changes.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable
                && !Radio75033_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Stops the blink; PLAYLIST_LOADED restarts it if the service is still paused on this
        // list.
        if (timeBlink != null) {
            timeBlink.stop();
        }

        // Unbinds a live or pending connection. Clearing both flags lets the next onStart bind again.
        if (serviceConnected || serviceRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceRequested = false;
        }

        // Receivers are unregistered and nulled so the next onStart registers fresh ones.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The title view and seek bar are dropped here; setTrackTitle and the Stopped handler look
        // them up again when needed.
        trackTitleView = null;
        seekBar = null;

        // Hides the spinner and clears progressPending before the menu can be rebuilt.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
