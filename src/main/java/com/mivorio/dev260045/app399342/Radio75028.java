/*
 * Lists this app's radio tracks and controls their playback through a bound AudioService.
 * Expandable track lists are loaded, expanded and saved by Radio75028_PlaylistManager, whose
 * broadcasts reach Radio75028$PlaylistManagerReceiver; other lists are built from resource arrays
 * in onCreate. Track commands go to the service as startService intents, and its state, position
 * and title broadcasts return to Radio75028$AudioServiceReceiver, which updates the controls
 * through the package-level helpers here. onStart binds the service and registers three receivers;
 * onStop saves the playlist when needed, unbinds and unregisters them. Track info comes from
 * background metadata tasks, and list position, modes and dialog state survive restarts through
 * preferences and the saved bundle.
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
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Radio75028 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Keys in the activity's private preferences. saveListPosition writes all four, while
     * bindListAdapter reads back only the list index and top offset.
     */
    private static final String STATE_KEY = "playerState";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    private static final String PLAYLIST_KEY = "currentTrack";

    /**
     * Shared by every instance; onCreate uses it to resolve the "classic" theme for the action bar
     * setup.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper once, and it then picks
     * the action bar theme and the title used as fallback share text.
     */
    int themeStyle = -1;

    private static boolean sDefaultFlag = true;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. It is sent as the maximum age of the saved playlist
     * file in loadPlaylist requests; onCreate passes 0 instead while track info is shown or being
     * fetched.
     */
    private static final long MAX_AGE_MILLISECS = (long) 24 * 60 * 60 * 1000;               // 1 day

    /**
     * Prefix of the PlaylistManager action names sent from here and of the broadcast actions the
     * manager receiver filters on.
     */
    private static final String ACTION_NAME = "com.mivorio.dev260045.app399342.Radio75028";

    /**
     * File the manager loads from and saves to; its name goes with every load, expand and save
     * request.
     */
    private static final String PLAYLIST_FILE = "Radio75028_playlist.json";

    /**
     * Refresh action item. It is null before the options menu is built or when needRefreshAction
     * removed the item, and in that case showProgress only records progressPending.
     */
    private MenuItem refreshMenuItem;

    /**
     * Started and stopped only through startTimeTicker and pauseTimeTicker; its listener holds
     * this activity.
     */
    PositionPoller timeTicker = new PositionPoller(new PositionPollerListener(this));
    /**
     * Posted one second ahead by refreshNowPlaying while the service is playing.
     */
    Runnable timeUpdater = new Radio75028ProgressUpdateRunnable(this);

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no-track string, and it is saved under StatusText.
     */
    String statusText;

    /**
     * Vertical scroll of the track-info dialog. It is saved only while the dialog is shown and
     * restored with a default of 0.
     */
    int trackInfoScrollY;

    /**
     * Contents of the track-info dialog (id 2). setTrackInfo fills them, onPrepareDialog hides
     * each empty section, and all six survive restarts through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * A live-stream URI equal to this value is not queried for metadata again; onPrepareDialog
     * shows empty info for it instead. The field is volatile, so a write made on another thread is
     * visible to the UI thread.
     */
    volatile String lastBadHtml;

    BackgroundTask pendingLoader;
    /**
     * Item whose info is being fetched. It is set before dialog 3 appears and cleared when the
     * result is shown or the asset cannot be opened. It is saved under GettingTrackInfo so
     * onCreate knows a fetch was under way.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task; onDestroy cancels it.
     */
    BackgroundTask infoTask;
    boolean pendingFlag = false;

    /**
     * Cancelled and dropped in onStop.
     */
    private Radio75028CacheRefreshTask pendingCacheTask;

    /**
     * True only on a fresh start with no saved state. bindListAdapter then starts track 0 once, if
     * the service is free, and clears the flag.
     */
    boolean pendingRestore;

    /**
     * ListView state from the saved bundle; onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Whether the track-info dialog is up. It is saved in the bundle and makes onCreate request
     * the playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;

    /**
     * Playlist shown in the list. The manager receiver replaces it after each load or expansion,
     * or onCreate builds it directly when the track list is not expandable.
     */
    Playlist playlist;
    private boolean retainingInstance;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * Whether the track arrays need expanding through the manager. It decides between the manager
     * path and building the playlist directly, and whether onRestart and onStop talk to the
     * manager at all.
     */
    private boolean playlistExpandable;
    /**
     * One Toast reused by showToast, so a new message replaces the old one instead of queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * Bound audio service. Every use checks it for null, and onDestroy clears it.
     */
    AudioService audioService;

    /**
     * Cache service. When it is null, download and delete requests go out as intents to
     * AudioCacheService instead.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;

    /**
     * serviceConnected and bindRequested together keep onStart and playTrack from binding twice.
     * onStop unbinds when either is set and clears both.
     */
    boolean serviceConnected = false;

    private boolean bindRequested = false;
    boolean bindingReady;

    /**
     * The three receivers are created and registered in onStart only when null, then unregistered
     * and set to null in onStop.
     */
    private Radio75028$PlaylistManagerReceiver playlistManagerReceiver;

    private Radio75028$AudioServiceReceiver audioServiceReceiver;

    private Radio75028$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Views are looked up lazily by id on first use. onStop drops seekBar so the next use finds it
     * again.
     */
    TextView currentTimeView;
    SeekBar seekBar;
    boolean blinkVisible;

    /**
     * Set to null by playTrack and onStop so the next refreshNowPlaying looks the view up and
     * rewrites the title from the service.
     */
    private TextView trackTitleView;

    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * These flags gate both the context-menu entries and their handlers; with the values set here,
     * only sharing is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * Added to a list position to get a playlist index; with 0, position and index are equal.
     */
    private int listOffset = 0;

    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean showShareAction = false;

    /**
     * Records a progress request made before refreshMenuItem existed. onCreateOptionsMenu replays
     * it, and it is saved in the bundle.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;

    /**
     * Created with the activity, so runnables posted to it run on the looper of the thread that
     * constructed the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Connections passed to bindService; onStop unbinds audioConnection.
     */
    private ServiceConnection audioConnection = new Radio75028PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio75028CacheServiceConnection(this);

    /**
     * Content of dialog 2. onCreateDialog inflates it, and onPrepareDialog and onSaveInstanceState
     * read from it.
     */
    private View trackInfoView;

    /**
     * Rotation of the default display at creation, or -1 when no display was returned.
     */
    private int displayRotation = -1;

    // Accessors used by the receivers and callbacks of this screen.
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    static void callBindListAdapter(Radio75028 radio, ListView listView) {
        radio.bindListAdapter(listView);
    }

    static void setTrackInfo(Radio75028 radio, AudioItem item, StreamInfo info) {
        // Fills the track-info fields from a stream's metadata. StreamInfo.empty() is recognised
        // by identity, and both it and null give the item title alone with no listener block. With
        // a song title, the item title and the song are joined by two line separators; for example
        // "Jazz FM" and "Tune" give "Jazz FM", a blank line, then "Tune". Artist, album and year
        // are always emptied, which hides those dialog sections.
        if ((info != null) && (info != StreamInfo.empty())) {
            String lineSeparator = System.getProperty("line.separator");

            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Five lines: online when the status is non-zero and offline otherwise, then current
            // and unique listeners, peak listeners, maximum listeners and bitrate, each built from
            // a string resource.
            radio.trackInfoShoutcast = new StringBuilder()
                .append(info.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(radio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                .append(lineSeparator)
                .append(radio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners())))
                .append(lineSeparator)
                .append(radio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners())))
                .append(lineSeparator)
                .append(radio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.getBitrate())))
                .toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    static boolean hasSeekBar() {
        return false;
    }

    static boolean isCachedFile(Radio75028 radio, String uri) {
        // True only when a cache service is bound, the URI is non-empty and a file exists at the
        // path the cache service maps the URI to.
        return (radio.audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    static void callShowTrackInfo(Radio75028 radio, AudioItem item, StreamInfo info) {
        radio.showTrackInfo(item, info);
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track.
    static void updateServicePlaylist(Radio75028 radio, Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. If the service holds a playlist
        // equal to this activity's, only the player state is copied across. If it holds a
        // different playlist that does not match the new one, the method returns and the service
        // keeps its own list. Otherwise the service's current track is located in the new playlist
        // before it is handed over. With no service playlist, the new one is handed over
        // unchanged.
        if ((radio.audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.getEmpty();

                if (!servicePlaylist.equals((Object) radio.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service's index is kept when it still points at the service's current
                    // item; otherwise that item is searched for by equality and then by URI. For
                    // example, service index -1 with the current item at position 4 of the new
                    // list gives index 4. An index that is not valid for the new list leaves its
                    // current index as it was.
                    int index = servicePlaylist.getCurrentIndex();

                    if ((index == -1)
                        || !java.util.Objects.equals(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();

                        if (item != null) {
                            index = newPlaylist.indexOf(item);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copies the service's playback state so the new playlist reports the same state
                // the service is in.
                newPlaylist.setPlayerState(radio.audioService.getState());
            }

            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refresh();
        }
    }

    static void callUpdatePlayPauseButtons(Radio75028 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    static boolean showsCurrentTime() {
        return true;
    }

    static boolean callIsDifferentFromLastBad(Radio75028 radio, String name) {
        return radio.isDifferentFromLastBad(name);
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static int resetTrackInfoScrollY(Radio75028 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static AudioItem clearPendingItem(Radio75028 radio) {
        radio.pendingItem = null;
        return null;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static BackgroundTask clearInfoTask(Radio75028 radio) {
        radio.infoTask = null;
        return null;
    }

    static void startTimeTicker(Radio75028 radio) {
        // Nothing starts until the time view exists. currentTimeView is only found lazily by
        // setTimeText, so while it is null the ticker stays off.
        if ((radio.timeTicker != null) && (radio.currentTimeView != null)) {
            radio.timeTicker.start();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void callSetTimeText(Radio75028 radio, String time) {
        radio.setTimeText(time);
    }

    static void resetSeekBar(Radio75028 radio) {
        // Looks up the seek bar if needed, sets it to 0 and shows 0:00. When there is no seek bar,
        // the time text is still reset.
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }

        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }

        radio.setTimeText("0:00");
    }

    static void pauseTimeTicker(Radio75028 radio) {
        if (radio.timeTicker != null) {
            radio.timeTicker.stop();
        }
    }

    static void playFirstTrack(Radio75028 radio) {
        radio.playTrack(0);
    }

    static boolean clearPendingRestore(Radio75028 radio) {
        radio.pendingRestore = false;
        return false;
    }

    static BackgroundTask clearPendingLoader(Radio75028 radio) {
        radio.pendingLoader = null;
        return null;
    }

    /**
     * Builds the share line for one item. It starts with the title, adds year, album and artist in
     * brackets, comma-joined in that order and skipping empty ones, then appends the URI when it
     * is shareable. Example: title "Song", year "1999", no album, artist "Band" gives "Song (1999,
     * Band)". With no title the URI alone is used, without details; a null item gives an empty
     * part. The result always goes through the listening_to format string.
     */
    private String buildTrackText(AudioItem item) {

        String playingText;

        if (item == null) {
            playingText = "";
        } else {
            playingText = item.getTitle();

            if (playingText == null || playingText.length() <= 0) {
                String song = item.getUri();
                if (song == null || song.length() <= 0) {
                    playingText = "";
                } else {
                    playingText = item.getUri();
                }
            } else {
                String year = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean hasYear = ((year != null) && (year.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasArtist = ((artist != null) && (artist.length() > 0));

                if (hasYear || hasAlbum || hasArtist) {
                    playingText += " (";

                    if (hasYear) {
                        playingText += year;
                        if (hasAlbum) {
                            playingText += ", " + album;
                        }
                        if (hasArtist) {
                            playingText += ", " + artist;
                        }
                    } else if (hasAlbum) {
                        playingText += album;
                        if (hasArtist) {
                            playingText += ", " + artist;
                        }
                    } else if (hasArtist) {
                        playingText += artist;
                    }

                    playingText += ")";
                }

                if (item.isUriShareable()) {
                    if (playingText.length() > 0) {
                        playingText += " ";
                    }
                    playingText += item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, playingText);
    }

    /**
     * Sends one playlist item to SetRingtoneService as a ringtone, notification or alarm sound,
     * along with the playlist folder and the RingtoneManager type. Each failed precondition shows
     * its own toast: mounted external storage, a playlist, a valid index, a non-live-stream item
     * and, for ringtones only, hasTelephony. The outcome arrives later as a SetRingtoneService
     * broadcast.
     */
    private void setAsSound(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;

                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // can't set a live stream as a sound
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                            Toast.LENGTH_LONG).show();
                    } else {
                        if (hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                            intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved playlist file, passing the maximum age in
     * milliseconds. The answer returns to the manager receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(ACTION_NAME + ".PlaylistManager.action.LOAD", null, this,
            Radio75028_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
            PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge);
        startService(intent);
    }

    private void bindListAdapter(ListView listView) {
        // A null list view skips everything, including the pendingRestore handling. The first call
        // creates the adapter; later calls only swap its playlist, so the list keeps one adapter
        // across loads.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                    playlist, R.layout.audio_list_row_radio75028));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The scroll position comes from the preferences written by saveListPosition,
            // defaulting to the top of the list.
            SharedPreferences settings = getPreferences(0);

            if (settings != null) {
                int listIndex = settings.getInt(LIST_INDEX_KEY, 0);
                int listTop = settings.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // On a fresh start, track 0 is started once when the service is idle, or stopped while
            // holding another playlist. If the playlist or the service is still missing, the flag
            // stays set so a later call can try again.
            if (pendingRestore && (playlist != null) && (audioService != null)) {
                boolean fromOurList = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !fromOurList)) {
                    playTrack(0);
                }

                pendingRestore = false;
            }
        }
    }

    private boolean isDifferentFromLastBad(String name) {
        // A null URI counts as not different, so it gets empty info instead of a fetch.
        return ((name != null) && !name.equals(lastBadHtml));
    }

    private void showTrackInfo(AudioItem item, StreamInfo info) {
        // Clears the fetch bookkeeping first, then posts the dialog update through the handler
        // rather than running it inside the caller.
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Radio75028ShowTrackRunnable(this, item, info));
        }
    }

    /**
     * Applies the shuffle mode to the activity's playlist and to the service's playlist, which may
     * be a different object. It then stores the mode name under PLAYLIST_MODE in the shared
     * AudioActivity preferences with a synchronous commit. A null or empty toastText, as the
     * options menu passes, shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        // set in service
        Playlist servicePlaylist;
        if (audioService == null) {
            servicePlaylist = null;
        } else {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences sharedPreferences = getSharedPreferences(
            "com.mivorio.dev260045.app399342.AudioActivity", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern for repeat mode, except that the service receives the mode directly rather than
     * through its playlist; the mode is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences sharedPreferences = getSharedPreferences(
            "com.mivorio.dev260045.app399342.AudioActivity", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Play is hidden and pause shown only when playing is true and the service holds this screen's
     * playlist. In every other case play is visible and pause hidden, so exactly one of the two
     * shows when both views exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean hidePlay = playing && isPlayingOurPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (hidePlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (hidePlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the track at index through the service. The index becomes current in the playlist,
     * the playlist is handed to the service with autoplay off, and a play intent carries
     * TRACK_INDEX. The item is read from the list adapter without a null check, so bindListAdapter
     * must have run first. With no item or no service nothing is sent, although the playlist index
     * has already moved.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", index);
            startService(intent);

            // make sure the view is refreshed
            trackTitleView = null;

            // Without a connection, the play intent is also used as the bind intent. With a
            // connection, refreshNowPlaying rewrites the title at once, because trackTitleView has
            // just been cleared.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    void showToast(String toastText) {
        if ((toastText != null) && (toastText.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String text;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                text = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                text = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                text = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return text;
    }

    private void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when the title view cannot be found, so the saved state and
        // the receivers' comparisons see the latest title.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void expandPlaylist() {
        // Rebuilds the playlist from the track resource arrays through the manager. A playlist
        // built here without tracks, with this screen's path, the current shuffle mode, repeat OFF
        // and this class as owner, goes into the manager's static slot. The intent carries only
        // the array resource ids, the file name and a save-after-expanding flag. Progress stays
        // visible until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If the builder
        // returns null, a toast is shown and the list is bound to the current playlist.
        Intent intent = new Intent(ACTION_NAME + ".PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio75028_PlaylistManager.class);

        Playlist smart = new PlaylistExpander(this)
            .setPath("Radio75028/radio_playlist_399342_260045_75028")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();

        if (smart != null) {
            Radio75028_PlaylistManager.setCurrentPlaylist(smart);
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", R
                .array.Radio75028_track_files);
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", R
                .array.Radio75028_track_titles);
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra" + ".DESCRIPTIONS_RES_ID", R
                .array.Radio75028_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", R
                .array.Radio75028_track_types);

            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILE);

            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra" +
                    ".SAVE_AFTER_EXPANDING",
                true);

            startService(intent);

            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            bindListAdapter(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // Order of precedence: the activity's playlist, then the service, then SEQUENTIAL when
        // neither exists.
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private void saveListPosition() {
        // Records the first visible row and its pixel offset from the top of the list (0 when no
        // row exists), plus the playlist's player state name and current index, in the activity
        // preferences.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(0);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, index);
                editor.putInt(LIST_TOP_KEY, top);

                if (playlist != null) {
                    editor.putString(STATE_KEY, playlist.getPlayerState().name());
                    editor.putInt(PLAYLIST_KEY, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    final boolean isPlayingOurPlaylist() {
        // True only when both exist and the service's playlist matches this activity's; the
        // receivers ignore broadcasts whenever it is false.
        if ((audioService != null) && (playlist != null)) {
            return playlist.matches(audioService.getPlaylist());
        }

        return false;
    }

    private boolean hasTelephony() {
        // Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing
        // manager counts as having telephony.
        boolean ok = false;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            ok = true;
        } else {
            int type = telephonyManager.getPhoneType();
            if (type != TelephonyManager.PHONE_TYPE_NONE) {
                ok = true;
            }
        }

        return ok;
    }

    private Intent createShareIntent() {
        // Picks the share text in this order. First the service's now-playing text, unless it is
        // empty or the no-track string, plus the current item's URI when shareable. Next, with no
        // current track, the playlist's current item through buildTrackText. Last, the
        // listening_to line with the action bar title. The result is a plain-text ACTION_SEND
        // intent.
        String listenLine = "";

        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
                listenLine = getString(R.string.listening_to, trackTitle);
            }

            AudioItem audioItem = audioService.getCurrentItem();

            if ((audioItem != null) && audioItem.isUriShareable()) {
                if (listenLine.length() > 0) {
                    listenLine += " ";
                }

                listenLine += audioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            listenLine = buildTrackText(playlist.getCurrentItem());
        }

        if (listenLine.length() == 0) {
            listenLine = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listenLine);

        return shareIntent;
    }

    private void showProgress() {
        // Shows the indeterminate progress in the refresh item or, before the menu exists, sets
        // progressPending so onCreateOptionsMenu shows it later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideProgress() {
        // Also clears any pending request, so progress asked for before the menu was built does
        // not appear afterwards.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    final void refreshNowPlaying() {
        // Does nothing unless the service is playing this screen's playlist. The title is
        // rewritten only when trackTitleView is null, as after playTrack or onStop, so a title set
        // by broadcasts is not overwritten on every call. A position of -1 shows 0:00, and while
        // playing, the one-second updater is posted on the time view.
        if ((audioService != null) && isPlayingOurPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                String trackTitle;
                if (trackTitleView == null) {
                    trackTitle = audioService.getNowPlayingText();
                    setTrackTitle(trackTitle);
                }

                int pos = audioService.getPosition();

                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && (currentTimeView != null)) {
                    currentTimeView.postDelayed(timeUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        // Puts the activity's playlist into the manager's static current slot, then sends SAVE
        // with only the file name; the playlist itself does not travel in the intent.
        Intent intent = new Intent(ACTION_NAME + ".PlaylistManager.action.SAVE", null, this,
            Radio75028_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
            PLAYLIST_FILE);

        Radio75028_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs first, before super, which by default finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                // Play resumes the playlist's current index (0 when there is no playlist) after
                // handing the playlist to the service.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX",
                        (playlist == null) ? 0 : playlist.getCurrentIndex());
                    intent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this list, it moves to the other track itself.
                // Otherwise only the playlist's cursor moves and the list is redrawn, without
                // playing anything.
                if (isPlayingOurPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingOurPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();

                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R
                        .string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R
                        .string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                RepeatMode newMode;
                String toastText;

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the mode from the
                // playlist (OFF when there is none); any other value changes nothing.
                switch (mode) {
                    case OFF:
                        newMode = RepeatMode.ONE_TRACK;
                        toastText = getString(R
                            .string.repeating_current_song);
                        break;
                    case ONE_TRACK:
                        newMode = RepeatMode.ALL_TRACKS;
                        toastText = getString(R
                            .string.repeating_all_songs);
                        break;
                    case ALL_TRACKS:
                        newMode = RepeatMode.OFF;
                        toastText = getString(R
                            .string.repeat_is_off);
                        break;
                    default:
                        newMode = null;
                        toastText = null;
                        break;
                }

                if (newMode != null) {
                    setRepeatMode(newMode, toastText);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the list position stored by onCreateContextMenu, and the group id selects
        // the action; listOffset turns the position back into a playlist index. An id of -1 goes
        // straight to super.
        int index = item.getItemId();
        boolean eaten;

        if (index != -1) {
            index += listOffset;

            eaten = true;
            Intent intent;

            switch (item.getGroupId()) {
                // onCreateContextMenu adds groups 1 to 4 and 6, and each sound group also rechecks
                // its feature flag here.
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Shares one item: the text from buildTrackText, falling back to the
                        // action bar title, goes out as a plain-text ACTION_SEND.
                        intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);

                            if (audioItem != null) {
                                String listenLine = buildTrackText(audioItem);

                                if (listenLine.length() == 0) {
                                    listenLine = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listenLine);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // Track info: the item is parked in pendingItem and dialog 3 is shown;
                            // the dialog's onPrepareDialog starts the matching metadata task.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        // Only downloadable, non-live items are fetched, through the bound cache
                        // service or, without one, a DOWNLOAD intent to AudioCacheService. Group
                        // 11 asks for autoplay and group 12 does not.
                        if ((audioItem == null) || !audioItem.isDownloadable() || audioItem.getType().isLiveStream()) {
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                intent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
                                    audioItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if ((audioItem == null) || !audioItem.isDownloadable() || audioItem.getType().isLiveStream()) {
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
                                    audioItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both start the track.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only when the item is the current track of this screen's
                    // playlist in the service; autoplay is switched off before the command is
                    // sent.
                    if (audioService != null) {
                        boolean existing = false;

                        if (playlist != null) {
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                existing = true;
                            }
                        }

                        if (existing) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        boolean existing = false;

                        if (playlist != null) {
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                existing = true;
                            }
                        }

                        if (existing) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // Resets the cached progress of the item's URI to 0. If the item is the
                    // service's current track from this list, the player is released first. The
                    // list is redrawn whenever either step ran.
                    if ((audioService != null) && (playlist != null)) {
                        boolean updated;

                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.release();

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }

                            updated = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            updated = true;
                        } else {
                            updated = false;
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the item's cached copy, through the bound service or a DELETE
                    // intent.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                intent = new Intent(
                                    "com.mivorio.dev260045.app399342.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
                                    audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups fall through to super.
                    eaten = super.onContextItemSelected(item);
            }
        } else {
            eaten = super.onContextItemSelected(item);
        }

        return eaten;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        // Inflates the radio controls into the stub. If inflation returns nothing, the stub is
        // hidden; otherwise the track title is tinted #bebebe, and a colour that fails to parse
        // leaves the default.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);

                if (trackTitle != null) {
                    try {
                        int color = ColorParser.parse("#bebebe");
                        trackTitle.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // if there's an error parsing the color, just ignore it
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            // Play, pause and stop all route to onClick on this activity.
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

        // A themeStyle set earlier is kept; -1 means not yet resolved.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadResource(backgroundImage, getResources(), R.drawable
                    .radio75028_background_image);
        }

        View frost = findViewById(R.id.background_frosting);

        if (frost != null) {
            // ARGB colour: alpha 0x7f, about half opaque, over a dark grey, laid over the
            // background image.
            frost.setBackgroundColor(0x7f333333);
        }

        // Only a fresh start may auto-play track 0, which happens through bindListAdapter.
        pendingRestore = (icicle == null);

        boolean gettingTrackInfo = false;

        if (icicle != null) {
            // Restores the dialog, title and progress state that onSaveInstanceState wrote under
            // the same keys. A saved pending item means a track-info fetch was under way.
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            lastBadHtml = icicle.getString("LastBad7Html");

            pendingItem = icicle.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                gettingTrackInfo = true;
            }

            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            statusText = icicle.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");

            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // While the manager is still loading or expanding, no new request is sent and the playlist
        // arrives by broadcast. Expandability is computed only on a fresh start and otherwise
        // comes from the bundle; progress is restored when an expansion is running.
        if (Radio75028_PlaylistManager.isLoadingOrExpanding(this)) {
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio75028_track_types,
                    R.array.Radio75028_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio75028_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio75028_track_types,
                R.array.Radio75028_track_files);

            // Expandable lists are loaded from the saved file, with a maximum age of 0 instead of
            // one day while track info is shown or being fetched. Other lists are built directly
            // from the four resource arrays and bound at once.
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0 : MAX_AGE_MILLISECS);
            } else {
                playlist = new PlaylistExpander(this)
                    .setPath("Radio75028/radio_playlist_399342_260045_75028")
                    .addTracks(this, R.array.Radio75028_track_files, R.array.Radio75028_track_titles,
                        R.array.Radio75028_track_descriptions, R.array.Radio75028_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                bindListAdapter(listView);
            }
        }

        // The hardware volume keys control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, ((LinearLayout) findViewById(R.id.contentLayout)));
        ActivityTracker.track(this);
        // Records the display rotation at creation in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        int index;
        // Each item's id is the raw list position, and listOffset is added only to look up the
        // playlist item, because onContextItemSelected adds it again. With an invalid index or no
        // playlist the menu stays empty, and the ringtone entry also needs telephony.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        index = acmi.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);

            if ((audioItem != null)) {
                String title = audioItem.getTitle();

                menu.setHeaderTitle(title);
                menu.add(6, acmi.position, 0, R
                    .string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1,
                    acmi.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2,
                    acmi.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3,
                    acmi.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4,
                    acmi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Managed dialogs: id 0 comes from DialogFactory, 2 is the track-info view with OK and
        // cancel listeners, and 3 is an indeterminate progress dialog with
        // Radio75028CancelTaskListener. The framework creates each once, and onPrepareDialog
        // refills it before every showing.
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new ClickFlagListener(this))
                    .setOnCancelListener(new CancelFlagListener(this))
                    .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio75028CancelTaskListener(this));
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

        // Share appears only when showShareAction is true; its provider gets a share intent built
        // now, so it reflects the track at the time the menu was created.
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();

                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Keeping the refresh item gives showProgress a target, and a progress request saved
        // earlier is replayed now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        // After super, any metadata fetch is cancelled, then the pending item and the service
        // reference are dropped.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;
        this.audioService = null;

        // Clears both drawables of the background image so the view no longer holds the loaded
        // image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row starts its track; listOffset converts the position into the playlist
        // index.
        int index = position + listOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Refresh saves the scroll position first, because the rebound list restores it from
            // preferences, and then expands the playlist again.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            // The shuffle entries apply the mode but report unhandled, so ActionBarHelper and
            // super still see the item.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat entries count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
        }

        // Short-circuit: a handled item skips both the helper and super.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();
        // The list position is saved each time the screen leaves the foreground.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is refilled every time it is shown. The title falls back to track_has_no_title,
        // and the artist, album, year, listener and description sections each hide their heading,
        // divider and text when the field is empty.
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    if ((trackInfoTitle) == null || (trackInfoTitle.length() <= 0)) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(trackInfoTitle);
                    }
                }

                View header = trackInfoView.findViewById(R.id.artist_heading);
                View divider = trackInfoView.findViewById(R.id.artist_line);

                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                header = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);

                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                header = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);

                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);

                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                header = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);

                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingItem. Live streams are queried by URI unless it
            // equals lastBadHtml, in which case empty info is shown at once.
            AudioItem audioItem = pendingItem;

            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    if (isDifferentFromLastBad(audioItem.getUri())) {
                        pendingItem = audioItem;
                        ItemCallback callback = new ItemCallback(this, audioItem);
                        MetadataTask metadataTask = new MetadataTask(callback);
                        infoTask = metadataTask;
                        metadataTask.execute(audioItem.getUri());
                    } else {
                        showTrackInfo(audioItem, StreamInfo.empty());
                    }
                } else {
                    // Other items have their tags read: assets through a file descriptor,
                    // everything else by URI.
                    pendingItem = audioItem;
                    ItemInfoCallback callback = new ItemInfoCallback(this, audioItem);

                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try {
                            AssetManager assets = getAssets();
                            String assetName = audioItem.getUri();
                            String assetFolder = (playlist != null) ? playlist.getFolder() : null;
                            // Asset names get the playlist folder as a prefix when it is
                            // non-empty; for example, folder music and URI a.mp3 open music/a.mp3.
                            if ((assetFolder != null) && !"".equals(assetFolder)) {
                                assetName = assetFolder + "/" + assetName;
                            }

                            AssetFileDescriptor fd = assets.openFd(assetName);

                            assetTask.execute(fd);
                        } catch (IOException e) {
                            // An asset that cannot be opened ends the fetch: task and item are
                            // cleared, and the track-prepare runnable is posted instead.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new Radio75028PrepareTrackRunnable(this, audioItem));
                            }
                        }
                    } else {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
                        infoTask = metadataLoadTask;
                        metadataLoadTask.execute(audioItem.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending item, the error runnable is posted through the handler.
                handler.post(new Radio75028TrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists talk to the manager here. An EXPANDED status leads to expanding
        // again, SAVED to loading the file with the one-day limit, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio75028_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held until onResume, which applies it to the list once.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set during a configuration change; onPause clears it again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here mirror those read in onCreate, including LastBad7Html.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo",
                    pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo",
                showingTrackInfo);

        // The dialog's scroll offset is saved only while the dialog is shown; otherwise onCreate
        // falls back to 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);

            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
            trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // Binds at most once per start, skipping while connected or while a bind is pending. The
        // START intent carries PLAYER_TYPE 3, the same value the play button sends.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, this,
                AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are registered only when null, so a repeated onStart cannot register them
        // twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                "com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio75028$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                "com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio75028$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(ACTION_NAME + ".PlaylistManager" +
                ".broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(ACTION_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(ACTION_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(ACTION_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(ACTION_NAME + ".PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio75028$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Brings the title, time and buttons up to date when the service is already connected.
        refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Radio75028_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (pendingCacheTask != null) {
            pendingCacheTask.cancel(true);
            pendingCacheTask = null;
        }

        // Unbinds a made or a pending connection. Both flags are reset so onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        // Each receiver is unregistered and set to null so the next onStart registers a fresh one.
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

        // Dropping the cached views makes the next refreshNowPlaying look them up and rewrite the
        // title.
        trackTitleView = null;
        seekBar = null;

        // Clears the refresh progress together with any pending request.
        hideProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
