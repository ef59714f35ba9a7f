/*
 * Activity that lists the station's tracks and drives playback through a bound audio service.
 * onCreate builds the playlist in one of two ways: from resource arrays, or by asking the playlist
 * manager service to load or expand it, with the result coming back by broadcast. onStart binds to
 * the audio service and registers three receivers, and onStop undoes both. The receivers and the
 * service connection write into shared package-visible fields (playlist, audioService, seekBar,
 * timeTicker, statusText), and the views are looked up lazily. Button, context-menu and
 * options-menu actions reach the service as intents through startService, and the track-info
 * dialog is filled by background metadata tasks.
 */
package com.mivorio.dev260045.app399342;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

public class Radio75017 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Keys of the instance-state Bundle. onSaveInstanceState writes them, and onCreate and
     * onRestoreInstanceState read them back. LIST_STATE matches the literal "listState" used when
     * saving.
     */
    static final String LIST_STATE = "listState";

    static final String GETTING_TRACK_INFO = "GettingTrackInfo";

    static final String LAST_BAD7_HTML = "LastBad7Html";

    static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";

    static final String START_PROGRESS = "StartProgressWhenActionReady";

    static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

    static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    static final String TRACK_INFO_TITLE = "TrackInfoTitle";

    static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";

    static final String TRACK_INFO_ARTIST = "TrackInfoArtist";

    static final String TRACK_INFO_YEAR = "TrackInfoYear";

    static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

    static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    static final String STATUS_TEXT = "StatusText";

    /**
     * Dialog ids for showDialog and removeDialog. Id 0 is also accepted by onCreateDialog and
     * built by DialogFactory.
     */
    static final int SHOW_TRACK_INFO_DIALOG = 2;

    static final int SHOW_PROGRESS_DIALOG = 3;

    /**
     * -1 means not resolved yet; onCreate fills it in from ActionBarHelper, and the action bar and
     * share text use it.
     */
    int themeId = -1;

    /**
     * Refreshed from the podcast preferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Playlist shown in the list. It is null until it is built in onCreate or delivered by a
     * playlist manager broadcast, and it is replaced on each load or expand.
     */
    Playlist playlist;

    BackgroundTask pendingLoader;

    /**
     * Bound playback service. onServiceConnected sets it, and onServiceDisconnected and onDestroy
     * clear it, so it can be null at any point before binding completes.
     */
    AudioService audioService;

    /**
     * Set only through cacheConnection. When it is null, cache actions fall back to intents sent
     * to AudioCacheService.
     */
    AudioCacheService audioCacheService;

    /**
     * Package-visible so the audio receiver can reset it. onStop clears it, and the Stopped state
     * looks it up again.
     */
    SeekBar seekBar;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    private ImageView backgroundImage;

    private MenuItem refreshMenuItem;

    /**
     * Non-null only between onStart and onStop; the null checks in onStart stop a second
     * registration.
     */
    private Radio75017$AudioServiceReceiver audioServiceReceiver;

    private Radio75017$PlaylistManagerReceiver playlistManagerReceiver;

    private TextView trackTitleView;

    /**
     * True when the resource arrays describe a playlist that needs expanding. It decides whether
     * the playlist is loaded or built directly, and whether it is saved on stop or reloaded on
     * restart.
     */
    private boolean playlistExpandable;

    /**
     * Set when the spinner is requested before the options menu exists; onCreateOptionsMenu shows
     * the spinner once the refresh item is found.
     */
    private boolean progressPending;

    /**
     * Added to list positions to get playlist indexes. At its default of 0 the two are the same.
     */
    private int indexOffset;

    /**
     * One Toast is reused by showToast and created on first use.
     */
    private Toast toast = null;

    private Radio75017$SetRingtoneReceiver setRingtoneReceiver;

    boolean serviceBound;

    /**
     * True once onServiceConnected has run; reset in onStop.
     */
    boolean serviceConnected = false;

    /**
     * True from the bindService call until onStop or a disconnect. Together with serviceConnected
     * it prevents a second bind in onStart and an unbind of a connection that was never bound.
     */
    private boolean bindingStarted = false;

    /**
     * Feature switches that decide which context-menu entries exist and are acted on: ringtone,
     * notification and alarm are off, sharing an item is on, and the share action provider in the
     * options menu is off.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    private boolean shareActionEnabled = false;

    boolean autoPlayPending = false;

    /**
     * True only for a creation without saved state. updateListAdapter clears it once both the
     * playlist and the service exist, after deciding whether to start track 0.
     */
    boolean firstResume;

    /**
     * Decides whether the options menu keeps the refresh item; it is saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;

    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;

    /**
     * Content view of the track-info dialog, inflated in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;

    /**
     * Metadata task feeding the track-info dialog. It is cancelled when the progress dialog is
     * cancelled or the activity is destroyed, and cleared when results are shown.
     */
    BackgroundTask trackInfoLoadTask;

    /**
     * True while the track-info dialog is on screen; the dialog's OK and cancel handlers clear it,
     * and it is saved across recreation.
     */
    boolean showingTrackInfo;

    /**
     * Cancelled and cleared in onStop.
     */
    private Radio75017CacheRefreshTask trackInfoTask;

    /**
     * Scroll offset of the info dialog. It is reset to 0 for fresh results and saved across
     * recreation.
     */
    int trackInfoScrollY;

    /**
     * Texts for the track-info dialog. updateTrackInfo fills them and onPrepareDialog shows them;
     * a null or empty text hides its section.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Item whose information is being fetched. While it is non-null the progress dialog is waiting
     * for a result, and it is saved so a recreated activity knows a fetch was in progress.
     */
    AudioItem pendingTrackItem;

    /**
     * Compared by isNewTrackInfo. Being volatile, every read sees the latest write from any
     * thread.
     */
    volatile String lastHtml;

    /**
     * Elapsed-time text view, looked up lazily by setTimeText; it may be null if the layout has
     * none.
     */
    TextView currentTimeView;

    private static boolean trackInfoEnabled = true;

    /**
     * Last text passed to setTrackTitle, recorded even when there is no title view. It is saved
     * across recreation and compared with the no-track string.
     */
    String statusText;

    /**
     * Created with the activity, so it posts to the main thread, where dialog calls must run.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded when the activity is created.
     */
    private int displayRotation = -1;

    private ServiceConnection audioConnection = new ServiceConnection() {
        @SuppressWarnings("synthetic-access")
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A null component name is ignored, leaving the activity unbound in effect.
            if (className != null) {
                audioService = (AudioService) ((ServiceBinder) service)
                        .getService();
                serviceConnected = true;
                // Refreshing the adapter now lets updateListAdapter run its first-resume check,
                // which needs a non-null service.
                updateListAdapter(getListView());
                refreshPlaybackUi();
                if (audioService != null) {
                    // The title is only filled when the title view has not been looked up yet.
                    // playTrack and onStop clear that cached view so a new connection sets the
                    // text again.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                }
                updatePlayPauseButtons(audioService != null
                        && audioService.isPlaying());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing bindingStarted and the service reference here; serviceConnected stays as it
            // was until onStop.
            bindingStarted = false;
            audioService = null;
        }
    };

    /**
     * Connection for the cache service. When it connects, the list is redrawn so rows can reflect
     * cached files.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @SuppressWarnings("synthetic-access")
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (className != null) {
                audioCacheService = (AudioCacheService) ((ServiceBinder) service)
                        .getService();
                updateListAdapter(getListView());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioCacheService = null;
        }
    };

    /**
     * Poller callback that writes the elapsed time. With a position it shows that position and
     * posts one more update a second later. With -1 or no connection it shows 0:00. It returns
     * bindingStarted to the poller.
     */
    PositionPoller timeTicker = new PositionPoller(new PositionPoller.Callback() {
        @SuppressWarnings("synthetic-access")
        @Override
        public boolean update() {
            if (serviceConnected) {
                // Only serviceConnected is checked before audioService is used.
                final int seekPosition = audioService
                        .getPosition();
                if (seekPosition != -1) {
                    setTimeText(TimeFormatter.format(seekPosition));
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
            } else {
                setTimeText("0:00");
            }
            return bindingStarted;
        }
    });

    /**
     * Writes the elapsed time once, mapping a -1 position to 0:00. refreshPlaybackUi and the
     * ticker post it with a 1000 ms delay.
     */
    Runnable positionUpdater = new Runnable() {
        @SuppressWarnings("synthetic-access")
        @Override
        public void run() {
            if (serviceConnected && audioService != null) {
                int seekPos = audioService.getPosition();
                if (seekPos == -1) {
                    seekPos = 0;
                }
                setTimeText(TimeFormatter.format(seekPos));
            } else {
                setTimeText("0:00");
            }
        }
    };

    // Fixed display options of this screen; callers ignore the results.
    static boolean usesSeekBar() {
        return false;
    }

    static boolean showsElapsedTime() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static boolean usesAudioCache() {
        return false;
    }

    /**
     * Builds the "listening to" text for an item. An empty title falls back to the URI, with
     * nothing else added. Otherwise non-empty artist, album and year are appended in brackets,
     * separated by commas, and a shareable URI follows after a space. For example, title "Song",
     * artist "A", no album and year "1999" give "Song (A, 1999)". A null item gives an empty title
     * inside the format string.
     */
    private String formatItemTitle(AudioItem item) {
        String title = "";
        String desc = "";
        if (item != null) {
            title = item.getTitle();
            if ((title == null) || title.length() <= 0) {
                title = item.getUri();
                if ((title == null) || title.length() <= 0) {
                    title = "";
                } else {
                    title = item.getUri();
                }
            } else {
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                String extra = item.getArtist();
                if ((extra != null) && extra.length() > 0) {
                    hasArtist = true;
                }
                extra = item.getAlbum();
                if ((extra != null) && extra.length() > 0) {
                    hasAlbum = true;
                }
                extra = item.getYear();
                if ((extra != null) && extra.length() > 0) {
                    hasYear = true;
                }
                if (hasArtist || hasAlbum || hasYear) {
                    String formatted = title + " (";
                    if (hasArtist) {
                        formatted += item.getArtist();
                        if (hasAlbum) {
                            formatted += ", " + item.getAlbum();
                        }
                        if (hasYear) {
                            formatted += ", " + item.getYear();
                        }
                    } else if (hasAlbum) {
                        formatted += item.getAlbum();
                        if (hasYear) {
                            formatted += ", " + item.getYear();
                        }
                    } else if (hasYear) {
                        formatted += item.getYear();
                    }
                    title = formatted + ")";
                }
                // The URI is appended only for items that allow it; this is the text used for
                // sharing.
                if (item.isUriShareable()) {
                    if (title.length() > 0) {
                        desc = title + " ";
                    }
                    desc = desc + item.getUri();
                    title = desc;
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the item is not a live stream and that a phone radio is present for
     * ringtones. Only then does it start SetRingtoneService with the item, folder and type. Each
     * failed check shows a long toast, and an invalid index reaches the "could not get selected
     * item" toast because the item stays null.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(
                                        this,
                                        getString(
                                                R.string.unable_to_set_live_stream,
                                                getRingtoneTypeName(type)),
                                        Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService()
                            && RingtoneManager.TYPE_RINGTONE == type) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this,
                                SetRingtoneService.class);
                        setRingtoneIntent
                                .putExtra(
                                        "com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM",
                                        item);
                        setRingtoneIntent
                                .putExtra(
                                        "com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.getFolder());
                        setRingtoneIntent
                                .putExtra(
                                        "com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE",
                                        type);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                            this,
                            getString(
                                    R.string.unable_to_set_no_external_storage,
                                    getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the maximum age
     * in milliseconds. Callers pass either 0 or 86,400,000, which is one day. The result comes
     * back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent loadIntent = new Intent(
                "com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.action.LOAD",
                null, this, Radio75017_PlaylistManager.class);
        loadIntent
                .putExtra(
                        "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                        "Radio75017_playlist.json");
        loadIntent
                .putExtra(
                        "com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMilliseconds);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on first use and later swaps in the current playlist. It then restores
     * the scroll position that saveListPosition stored. On the first resume with both a playlist
     * and a service, it starts track 0 when the service is idle, or when it is stopped on a
     * different playlist. Since && binds tighter than ||, an idle service starts track 0 even if
     * it holds this playlist.
     */
    void updateListAdapter(ListView lv) {
        if (lv != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist,
                        R.layout.audio_list_row_radio75017));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Restore saved position.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int pos = state.getInt("listIndex", 0);
                int top = state.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(pos, top);
            }

            if (firstResume && this.playlist != null && this.audioService != null) {
                final boolean playingThisPlaylist = this.playlist
                        .matches(this.audioService
                                .getPlaylist());
                if (this.audioService.isIdle()
                        || this.audioService.isStopped() && !playingThisPlaylist) {
                    this.playTrack(0);
                }
                firstResume = false;
            }
        }
    }

    void showTrackInfo(final AudioItem item,
                               final StreamInfo streamInfo) {
        // Clearing these first marks the fetch as finished even before the posted work runs.
        trackInfoLoadTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            // Dialog work is posted to the main-thread handler, so this method may be called from
            // the metadata listeners.
            handler.post(new Runnable() {
                @Override
                @SuppressWarnings("synthetic-access")
                public void run() {
                    Radio75017.this.removeDialog(SHOW_PROGRESS_DIALOG);
                    updateTrackInfo(item, streamInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    Radio75017.this.showDialog(SHOW_TRACK_INFO_DIALOG);
                }
            });
        }
    }

    /**
     * Fills the dialog texts. For non-empty stream info, the title becomes the item title, two
     * line separators and the song title. The stream block gets five lines: online or offline
     * (non-zero status means online), current and unique listeners, peak, maximum and bitrate.
     * Otherwise only the item title is used and the block is empty, which hides it. Artist, album
     * and year are always emptied.
     */
    private void updateTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // StreamInfo.empty() is compared by reference, so only that instance counts as no stream
        // information.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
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
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Set the playlist mode of both the playlist and audioService.
     */
    private void setPlaylistMode(PlaylistMode mode, String status) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app399342.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }

        if (status != null && status.length() > 0) {
            this.showToast(status);
        }
    }

    /**
     * Updates the service's repeat mode and the local playlist, then persists the choice under
     * REPEAT_MODE in the same preferences. As with the playlist mode, a toast appears only for a
     * non-empty status.
     */
    private void setRepeatMode(RepeatMode repeatMode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app399342.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if (status != null && status.length() > 0) {
            this.showToast(status);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the service plays and holds
     * a playlist matching this one. For example, if isPlaying is true but another list is playing,
     * play shows.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file already exists at
     * the service's cache path for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * A null lastHtml makes any non-null text new; an equal text is not new, and a null text is
     * never new.
     */
    boolean isNewTrackInfo(String html) {
        return ((html != null) && !html.equals(lastHtml));
    }

    /**
     * Selects the index, reads the item from the adapter and hands the playlist to the service
     * with auto-play off. It then sends a play intent carrying the track index. The cached title
     * view is dropped so the next connection or refresh writes the new title. If the service is
     * not connected it is bound with the same intent; otherwise the controls are refreshed. With
     * no service bound, only the index changes.
     */
    private void playTrack(int trackIndex) {
        AudioItem item = null;
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The adapter must already exist, and adapter positions are taken to equal playlist
        // indexes.
        item = (AudioItem) this.getListAdapter().getItem(trackIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null,
                        Radio75017.this, audioService.getClass());
                playIntent
                        .putExtra(
                                "com.mivorio.dev260045.app399342.extra.TRACK_INDEX",
                                trackIndex);
                startService(playIntent);
                trackTitleView = null;

                if (!serviceConnected) {
                    // Restart the service and bind to it.
                    bindingStarted = true;
                    bindService(playIntent, audioConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    // Refresh the controls for the new track.
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Hand the freshly loaded playlist to the audio service, keeping the
     * current track position when it is the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.getEmpty();
                if (!oldPlaylist.equals(playlist)) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    if (index == -1
                            || !java.util.Objects.equals(oldPlaylist.getItem(index),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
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
                // The player state is copied whenever the service had a playlist, including when
                // it is the same object.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Reached also when the service had no playlist; then the new list is handed over as
            // it is.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Keeps one Toast and replaces its text on each call; null or empty text shows nothing.
     */
    private void showToast(String status) {
        if ((status != null) && (status.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(status);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws
     * IllegalArgumentException, including inside the error toasts of setAsRingtone.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException(
                        (new StringBuilder()).append("Invalid type: ")
                                .append(ringtoneType).toString());
        }
        return ringtoneTypeName;
    }

    /**
     * Looks the view up on first use. If the layout has no time view, the text is dropped.
     */
    void setTimeText(String elapsedTimeStr) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(elapsedTimeStr);
        }
    }

    /**
     * statusText is updated even when no title view exists, so saved state and the no-track
     * comparisons see the latest text.
     */
    final void setTrackTitle(String status) {
        this.statusText = status;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(status);
        }
    }

    /**
     * Builds an empty playlist with this station's path, the current playlist mode and repeat OFF,
     * and stores it in the manager's static current slot. It then asks the manager service to fill
     * it from the four resource arrays and save it afterwards, and shows the refresh spinner. The
     * result comes back as PLAYLIST_EXPANDED or ERROR, and both hide the spinner. If the build
     * fails, a toast is shown and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent(
                "com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio75017_PlaylistManager.class);
        Playlist expanded = (new PlaylistExpander(this)).setPath("Radio75017/radio_playlist_399342_260045_75017")
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (expanded != null) {
            Radio75017_PlaylistManager.setCurrentPlaylist(expanded);
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio75017_track_files);
            expandIntent
                    .putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio75017_track_titles);
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio75017_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio75017_track_types);
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                    "Radio75017_playlist.json");
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(this.getListView());
        }
    }

    /**
     * The local playlist takes precedence, then the service's mode, then SEQUENTIAL. Early in
     * onCreate, with neither available, the result is SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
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

    /**
     * Stores the first visible row and its top offset in pixels, so a row scrolled 30 px above the
     * top gives row n and -30. The player state and current index are stored too, when a playlist
     * exists. updateListAdapter reads the row and offset back from the same private preferences.
     */
    private void saveListPosition() {
        // Save the list's scroll position.
        int pos = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = 0;
        if (v != null) {
            top = v.getTop();
        }
        SharedPreferences state = this.getPreferences(Context.MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Uses Playlist.matches, not identity, so an equivalent list loaded again still counts as this
     * playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null)
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE returns false.
     */
    private boolean hasPhoneService() {
        boolean hasPhoneService = true;
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telMgr != null
                && telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasPhoneService = false;
        }
        return hasPhoneService;
    }

    /**
     * Picks the share text in order. First comes the service's current track: its now-playing text
     * in the "listening to" format, unless it is empty or equals no-track, followed by a shareable
     * URI. Next comes the playlist's current item via formatItemTitle. Last, when the text is
     * still empty, it falls back to "listening to" with the action bar title. For example, a
     * now-playing text equal to no-track and a non-shareable URI give the fallback.
     */
    private Intent createShareIntent() {
        String contentText = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String status = audioService.getNowPlayingText();
            if ((status != null) && (status.length() > 0) && !status.equals(getString(R.string.no_track))) {
                contentText = this.getString(R.string.listening_to, status);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShareable()) {
                if (contentText.length() > 0) {
                    contentText += " ";
                }
                contentText += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            contentText = this.formatItemTitle(playlist.getCurrentItem());
        }

        if (contentText.length() == 0) {
            contentText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, contentText);

        return shareIntent;
    }

    /**
     * The refresh item exists only after onCreateOptionsMenu. Before that, progressPending records
     * the request so the menu can show the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears any pending request too, so a spinner asked for before the menu existed is not shown
     * afterwards.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Acts only when the service holds this playlist. It writes the title if the view has not been
     * looked up yet, writes the position (0:00 for -1 or no current track) and, while playing,
     * posts one position update a second later. Then it sets the play/pause buttons.
     */
    final void refreshPlaybackUi() {
        if ((audioService != null) && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPos = audioService.getPosition();
                if (currentPos != -1) {
                    setTimeText(TimeFormatter.format(currentPos));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()
                        && (currentTimeView != null)) {
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is placed in the manager's static slot before the service starts, because the
     * SAVE request carries only the file name. Completion arrives as PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.action.SAVE",
                null, this, Radio75017_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                "Radio75017_playlist.json");
        Radio75017_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default back handling finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands the current playlist to the service and plays its
     * current index, or index 0 when there is no playlist, with player type 3. Pause and stop only
     * send intents, and only when the service is bound. Previous and next go to the service when
     * it plays this playlist. Otherwise they move the local playlist cursor and redraw the list,
     * or show an error toast when there is no playlist.
     */
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            Radio75017.this, audioService.getClass());
                    playIntent
                            .putExtra(
                                    "com.mivorio.dev260045.app399342.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent
                            .putExtra(
                                    "com.mivorio.dev260045.app399342.extra.PLAYER_TYPE",
                                    3);
                    this.startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, Radio75017.this, audioService.getClass());
                    this.startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, Radio75017.this, audioService.getClass());
                    this.startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent skipIntent = new Intent(audioService.getPreviousAction(), null, Radio75017.this,
                            audioService.getClass());
                    this.startService(skipIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapt = (BaseAdapter) getListAdapter();
                    if (adapt != null) {
                        adapt.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent skipIntent = new Intent(audioService.getNextAction(), null, Radio75017.this,
                            audioService.getClass());
                    this.startService(skipIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapt = (BaseAdapter) getListAdapter();
                    if (adapt != null) {
                        adapt.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE,
                            this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist it
                // starts from OFF, so the first press turns on single-track repeat.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                case OFF:
                    this.setRepeatMode(RepeatMode.ONE_TRACK,
                            this.getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    this.setRepeatMode(RepeatMode.ALL_TRACKS,
                            this.getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    this.setRepeatMode(RepeatMode.OFF,
                            this.getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * The menu item id holds the list position that onCreateContextMenu stored, and adding
     * indexOffset gives the playlist index. The group id selects the action: 6 is track info, 1 to
     * 3 are ringtone types, 4 is share, 11 to 13 are cache download and cancel, 14 and 15 are
     * play, and 16 to 19 are pause, stop, release and delete. Ids of -1 and unknown groups go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        android.view.MenuItem realMenuItem = item;
        int index = realMenuItem.getItemId();
        if (index != -1) {
            index += indexOffset;

            switch (realMenuItem.getGroupId()) {
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist
                            .getItem(index);
                    if (selectedItem != null) {
                        selectedItem.getType().isLiveStream();
                        // Storing the item and showing the progress dialog is all that happens
                        // here. onPrepareDialog starts the actual fetch.
                        pendingTrackItem = selectedItem;
                        showDialog(SHOW_PROGRESS_DIALOG);
                    }
                }
                break;

            case 17:
                // Stops playback only if this row is the current track of the playlist the service
                // is playing.
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist
                            .matches(audioService
                                    .getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isCurrentTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent skipIntent = new Intent(
                                audioService.getStopAction(), null,
                                Radio75017.this, audioService.getClass());
                        this.startService(skipIntent);
                    }
                }
                break;

            case 18:
                // For the current track, the player is released with auto-play off. Independently,
                // a bound cache service has the item's download progress reset to 0. The list is
                // redrawn if either happened.
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist
                            .matches(audioService
                                    .getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isCurrentTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.release();
                    }
                    boolean updateAdapter = isCurrentTrack;
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(
                                playlist.getUri(index), 0);
                        updateAdapter = true;
                    }
                    if (updateAdapter) {
                        BaseAdapter adapt = (BaseAdapter) this
                                .getListAdapter();
                        if (adapt != null) {
                            adapt.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist
                            .getItem(index);
                    if (selectedItem != null) {
                        String itemUri = selectedItem.getUri();
                        // Deletes directly when the cache service is bound, otherwise by sending a
                        // DELETE intent to start it.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(itemUri);
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.mivorio.dev260045.app399342.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent
                                    .putExtra(
                                            "com.mivorio.dev260045.app399342.extra.FROM_URI",
                                            itemUri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;

            // Groups 11 and 12 differ only in the auto-play flag, true and then false. Live
            // streams and items that are not downloadable are skipped.
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist
                            .getItem(index);
                    if ((selectedItem != null)
                            && selectedItem.isDownloadable()
                            && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                    selectedItem.getUri(), false, true);
                        } else {
                            String itemUri = selectedItem.getUri();
                            Intent cacheIntent = new Intent(
                                    "com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent
                                    .putExtra(
                                            "com.mivorio.dev260045.app399342.extra.FROM_URI",
                                            itemUri);
                            cacheIntent
                                    .putExtra(
                                            "com.mivorio.dev260045.app399342.extra.AUTOPLAY",
                                            true);
                            startService(cacheIntent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist
                            .getItem(index);
                    if ((selectedItem != null)
                            && selectedItem.isDownloadable()
                            && !selectedItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                    selectedItem.getUri(), false,
                                    false);
                        } else {
                            String itemUri = selectedItem.getUri();
                            Intent cacheIntent = new Intent(
                                    "com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent
                                    .putExtra(
                                            "com.mivorio.dev260045.app399342.extra.FROM_URI",
                                            itemUri);
                            cacheIntent
                                    .putExtra(
                                            "com.mivorio.dev260045.app399342.extra.AUTOPLAY",
                                            false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs a bound cache service. Without one, the request is dropped.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem selectedItem = playlist
                            .getItem(index);
                    if (selectedItem != null) {
                        String itemUri = selectedItem.getUri();
                        audioCacheService.cancelDownload(itemUri);
                    }
                }
                break;

            case 14:
                this.playTrack(index);
                break;

            case 15:
                this.playTrack(index);
                break;

            case 16:
                // Pauses only the service's current track of this playlist.
                if (audioService != null && playlist != null) {
                    boolean isCurrentTrack = playlist
                            .matches(audioService
                                    .getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isCurrentTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent skipIntent = new Intent(
                                audioService.getPauseAction(), null,
                                Radio75017.this, audioService.getClass());
                        this.startService(skipIntent);
                    }
                }
                break;

            case 1:
                // The feature flag is checked again here because the selection is only acted on
                // when the matching entry is enabled.
                if (ringtoneEnabled) {
                    setAsRingtone(index,
                            RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    setAsRingtone(
                            index,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    setAsRingtone(index,
                            RingtoneManager.TYPE_ALARM);
                }
                break;

            // Builds a plain-text share intent from formatItemTitle for the selected item. It
            // shows an error toast instead when the item or playlist is missing.
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(index);
                        if (audioItem != null) {
                            String contentText = formatItemTitle(audioItem);

                            if (contentText.length() == 0) {
                                contentText = this
                                        .getString(
                                                R.string.listening_to,
                                                ActionBarHelper.getTitle(this,
                                                        themeId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    contentText);
                        } else {
                            Toast.makeText(
                                            this,
                                            R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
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

    /**
     * Sets up the layout, controls, theme and background. It restores the track-info and flag
     * state from the Bundle, then obtains the playlist. If the manager is idle, an expandable
     * playlist is loaded from its saved copy, and otherwise the playlist is built directly from
     * the resource arrays. If the manager is busy, the result arrives later by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);
        // The controls stub is inflated with the radio layout, and a failed inflate hides the
        // stub.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated
                        .findViewById(R.id.track_title);
                if (titleView != null) {
                    // If ColorParser rejects the value, the title keeps its default color.
                    try {
                        titleView.setTextColor(ColorParser
                                .parse("#bebebe"));
                    } catch (IllegalArgumentException exc) {
                    }
                }
            }
        }
        // Controls elements.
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context) this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setup(bar, false,
                    themeHelper.resolve(this, "classic"));

            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView lv = getListView();
        // List rows get the context menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader
                    .loadResource(backgroundImage,
                            this.getResources(),
                            R.drawable.radio75017_background_image);
        }
        View background = this
                .findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }
        boolean showTrackInfoOnResume = false;
        // Only a recreated activity has saved state. A saved pending item means a track-info fetch
        // was interrupted.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(Radio75017.SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(Radio75017.LAST_BAD7_HTML);
            pendingTrackItem = savedInstanceState
                    .getParcelable(Radio75017.GETTING_TRACK_INFO);
            showTrackInfoOnResume = (pendingTrackItem != null);
            trackInfoTitle = savedInstanceState
                    .getString(Radio75017.TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState
                    .getString(Radio75017.TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState
                    .getString(Radio75017.TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState
                    .getString(Radio75017.TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState
                    .getString(Radio75017.TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(Radio75017.TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(
                    Radio75017.TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState
                    .getString(Radio75017.STATUS_TEXT);
            if (statusText != null) {
                // Restores the title text only when one was saved.
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState
                    .getBoolean(Radio75017.START_PROGRESS);
            needRefreshAction = savedInstanceState
                    .getBoolean(Radio75017.NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState
                    .getBoolean(Radio75017.PLAYLIST_IS_EXPANDABLE);
        }

        // Only a fresh creation may auto-play track 0 in updateListAdapter.
        firstResume = (savedInstanceState == null);

        // Need to expand the playlist?
        if (!Radio75017_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio75017_track_types,
                    R.array.Radio75017_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 0;
                // One day, 86,400,000 ms, is the allowed age unless the track-info dialog is open
                // or was being fetched, which passes 0.
                if (!showingTrackInfo && !showTrackInfoOnResume) {
                    maxAgeMillis = 86400 * 1000;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // A playlist that needs no expanding is built at once from the four resource
                // arrays, with repeat OFF.
                playlist = (new PlaylistExpander(this)).setPath("Radio75017/radio_playlist_399342_260045_75017")
                                .addTracks(
                                        this,
                                        R.array.Radio75017_track_files,
                                        R.array.Radio75017_track_titles,
                                        R.array.Radio75017_track_descriptions,
                                        R.array.Radio75017_track_types)
                                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                .setPlaylistMode(this.getPlaylistMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(this.getClass().getName()).build()
                ;
                updateListAdapter(lv);
            }
        } else {
            // While the manager is busy, the flags are recomputed only for a fresh creation, since
            // saved state already holds them. A running expand shows the spinner.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist
                        .isExpandable(this,
                                R.array.Radio75017_track_types,
                                R.array.Radio75017_track_files);
            }
            if (Radio75017_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume control.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentLayout);
        ActivityLifecycleHelper.onCreate(this, layout);
        ActivityTracker.track(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getRotation gives the Surface rotation constant of the default display.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. The item id is the raw list position, and
     * onContextItemSelected adds indexOffset to it again. The track-info entry needs a non-null
     * item, the ringtone entry needs a phone radio, and every entry also depends on its feature
     * flag.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Add menu items
        final int index = info.position + indexOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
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
     * Dialog 0 comes from DialogFactory. The track-info dialog keeps its inflated view in
     * trackInfoView for onPrepareDialog. Its OK and cancel actions remove it, so it is built fresh
     * next time, and clear showingTrackInfo. The progress dialog is indeterminate, and cancelling
     * it also cancels and drops the running metadata task.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;

        case SHOW_TRACK_INFO_DIALOG:
            LayoutInflater inf = LayoutInflater.from(this);
            trackInfoView = inf
                    .inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                @SuppressWarnings("synthetic-access")
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    Radio75017.this
                                            .removeDialog(Radio75017.SHOW_TRACK_INFO_DIALOG);
                                    showingTrackInfo = false;
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        @SuppressWarnings("synthetic-access")
                        public void onCancel(DialogInterface dialog) {
                            Radio75017.this
                                    .removeDialog(Radio75017.SHOW_TRACK_INFO_DIALOG);
                            showingTrackInfo = false;
                        }
                    }).create();
            break;

        case SHOW_PROGRESS_DIALOG:
            final ProgressDialog pbar = new ProgressDialog(this);
            dialog = pbar;
            pbar.setMessage(getString(R.string.getting_track_info));
            pbar.setIndeterminate(true);
            pbar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @SuppressWarnings("synthetic-access")
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (trackInfoLoadTask != null) {
                        trackInfoLoadTask.cancel(true);
                        trackInfoLoadTask = null;
                    }
                    pendingTrackItem = null;
                    Radio75017.this
                            .removeDialog(Radio75017.SHOW_PROGRESS_DIALOG);
                }
            });
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * With the share action off, the share item is removed. The default menu is inflated
     * afterwards. The refresh item stays only when needRefreshAction is set, and a spinner
     * requested earlier is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider prov = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (prov != null) {
                    prov.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    prov.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The helper runs before the superclass.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // A running metadata task is cancelled so it cannot show a dialog for a destroyed
        // activity.
        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        // The background drawables are detached when the activity is destroyed.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final int index = position + indexOffset;
        // A negative index is ignored, but the superclass still receives the click.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh, share, the repeat items (when a playlist exists) and the current-track item
     * are marked handled. The shuffle items leave result false, so like unknown items they are
     * also offered to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(
                        audioService.getStopAction(), null, Radio75017.this,
                        audioService.getClass());
                this.startService(stopIntent);
            }
            result = true;
            break;

        case R.id.refresh:
            // The scroll position is saved first so updateListAdapter can restore it after the
            // expanded list arrives.
            this.saveListPosition();
            expandPlaylist();
            result = true;
            break;

        case R.id.share:
            Intent shareIntent = this.createShareIntent();
            this.startActivity(shareIntent);
            result = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;

        case R.id.goto_current_track:
            // Always only shows the no-current-track toast.
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            result = true;
            break;

        default:
            break;
        }
        if (!result) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                result = true;
            } else if (super.onOptionsItemSelected(item)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // Saving on every pause keeps the scroll row and player state current for the next
        // updateListAdapter.
        this.saveListPosition();
        retainingInstance = false;
    }

    /**
     * For the info dialog, each section fills its text, or hides its heading, rule and text when
     * the value is empty. A shown description also restores the scroll position. For the progress
     * dialog, the pending item starts a fetch. A live stream with a new URI uses the stream
     * metadata task. A repeated URI shows empty stream info at once. An asset is opened from the
     * playlist folder, and other items are loaded by URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == SHOW_TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = null;
                View heading = null;
                View line = null;

                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty title still shows a placeholder rather than hiding the section.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        final android.widget.ScrollView scrollView = (android.widget.ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog has been laid out.
                            scrollView
                                    .post(new ScrollToLastPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == SHOW_PROGRESS_DIALOG) {
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // isNewTrackInfo is given the stream URI here, compared against lastHtml.
                    if (Radio75017.this.isNewTrackInfo(item
                            .getUri())) {
                        pendingTrackItem = item;
                        ShoutcastMetadataListener listener = new ShoutcastMetadataListener(
                                this, item);
                        MetadataTask metaTask = new MetadataTask(listener);
                        trackInfoLoadTask = metaTask;
                        metaTask.execute(new String[] { item.getUri() });
                    } else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    TrackMetadataListener listener = new TrackMetadataListener(
                            this, item);
                    if (item.isAsset()) {
                         AssetInfoTask metaTask = new AssetInfoTask(
                                listener);
                        trackInfoLoadTask = metaTask;
                        try {
                            String fileName = item.getUri();
                            // A non-empty folder is joined with a slash, so folder "music" and URI
                            // "a.mp3" open "music/a.mp3".
                            String assetFolder = this.playlist != null ? this.playlist.getFolder() : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                fileName = assetFolder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            metaTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task is dropped and the dialog
                            // shows the item's own title and description without metadata.
                            e.printStackTrace();
                            trackInfoLoadTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    @SuppressWarnings("synthetic-access")
                                    public void run() {
                                        Radio75017.this
                                                .removeDialog(Radio75017.SHOW_PROGRESS_DIALOG);
                                        updateTrackInfo(item, null);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        Radio75017.this
                                                .showDialog(Radio75017.SHOW_TRACK_INFO_DIALOG);
                                    }
                                });
                            }
                        }
                    } else {
                        MetadataLoadTask metaTask = new MetadataLoadTask(
                                listener);
                        trackInfoLoadTask = metaTask;
                        metaTask.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                if (handler != null) {
                    // With nothing to fetch, removal is posted so it runs after the current
                    // showDialog call returns.
                    handler.post(new Runnable() {
                        @Override
                        @SuppressWarnings("synthetic-access")
                        public void run() {
                            Radio75017.this
                                    .removeDialog(Radio75017.SHOW_PROGRESS_DIALOG);
                        }
                    });
                }
            }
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
        // Only expandable playlists react. An EXPANDED status expands again, a SAVED status
        // reloads with a one-day maximum age, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio75017_PlaylistManager
                    .getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied and cleared in onResume, after the list exists.
        listState = savedInstanceState
                .getParcelable(Radio75017.LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag is set when a configuration change retains the instance, and onPause clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and every track-info field, plus the pending item only when a
     * fetch is running. The dialog scroll offset is stored only while the dialog is shown. The
     * spinner request, refresh flag, expandability flag and title text are saved too, and onCreate
     * reads them all back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (pendingTrackItem != null) {
            outState.putParcelable(Radio75017.GETTING_TRACK_INFO,
                    pendingTrackItem);
        }
        outState.putString(Radio75017.LAST_BAD7_HTML,
                lastHtml);
        outState.putBoolean(Radio75017.SHOWING_TRACK_INFO,
                showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt(
                        Radio75017.TRACK_INFO_SCROLL_Y,
                        trackInfoScrollY);
            }
        }
        outState.putString(Radio75017.TRACK_INFO_TITLE,
                trackInfoTitle);
        outState.putString(Radio75017.TRACK_INFO_ALBUM,
                trackInfoAlbum);
        outState.putString(Radio75017.TRACK_INFO_ARTIST,
                trackInfoArtist);
        outState.putString(Radio75017.TRACK_INFO_YEAR,
                trackInfoYear);
        outState.putString(Radio75017.TRACK_INFO_SHOUTCAST,
                trackInfoShoutcast);
        outState.putString(
                Radio75017.TRACK_INFO_DESCRIPTION,
                trackInfoDescription);
        outState.putBoolean(Radio75017.START_PROGRESS,
                progressPending);
        outState.putBoolean(Radio75017.NEED_REFRESH_ACTION,
                needRefreshAction);
        outState.putBoolean(Radio75017.PLAYLIST_IS_EXPANDABLE,
                playlistExpandable);
        outState.putString(Radio75017.STATUS_TEXT, statusText);
    }

    /**
     * Binds to the audio service unless a bind is already done or under way, passing player type
     * 3. It registers the three receivers, which onStop always unregisters and nulls, so each
     * start registers them again. It then refreshes the controls for any state already known.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

        // Re-bind to the playback service if we aren't currently connected to
        // it.
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        if (!serviceConnected && !bindingStarted) {
            bindingStarted = true;
            Intent startServiceIntent = new Intent(
                    "com.mivorio.dev260045.app399342.audio.action.START", null, this,
                    AudioService.class);
            startServiceIntent
                    .putExtra(
                            "com.mivorio.dev260045.app399342.extra.PLAYER_TYPE",
                            3);
            this.bindService(startServiceIntent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Set up the broadcast audioServiceReceiver for the audio
            // service.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio75017$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio75017$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75017.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio75017$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        this.refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved only if it is expandable and the manager is neither saving nor
        // expanding.
        if (playlistExpandable
                && !Radio75017_PlaylistManager
                .isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbinding only when a bind was made matters, because unbindService throws
        // IllegalArgumentException for a connection that is not bound.
        if (serviceConnected || bindingStarted) {
            this.unbindService(audioConnection);
            serviceConnected = false;
            bindingStarted = false;
        }

        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped so they are looked up again after the next start, and any
        // spinner is hidden since the menu may not survive.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
