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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Shows a radio playlist in a list with play, pause and stop controls, and drives a bound
 * AudioService by sending it start-service intents, then mirrors the service's broadcasts back
 * onto the screen. The playlist is either built in memory from resource arrays or, when it is
 * expandable, loaded and expanded by Radio75034_PlaylistManager, whose results the playlist
 * receiver applies. onStart binds the service and registers three receivers; onStop saves the
 * playlist, unbinds and unregisters them. Package-visible fields such as audioService, playlist,
 * statusText and seekBar are shared with those receivers and with helper runnables. The track info
 * dialog runs as a chain: a context item sets pendingTrackInfoItem, onPrepareDialog of the loading
 * dialog starts a task, and the results come back through showMetadata and applyStreamInfo.
 */
public class Radio75034 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Context menu group ids. onCreateContextMenu adds only the track info, ringtone,
     * notification, alarm and share groups, each with the list row as its item id, so
     * onContextItemSelected takes the action from the group and the row from the id.
     */
    private static final int MENU_GROUP_PLAY_STREAM = 14;
    private static final int MENU_GROUP_PLAY_FILE = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_STOP_AND_CACHE = 18;
    private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    private static final int MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_SET_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_PLAY_INTERNET_FILE = 11;
    private static final int MENU_GROUP_DOWNLOAD_ONLY = 12;
    private static final int MENU_GROUP_CHECK_CACHE = 13;

    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills
     * it every time it is shown.
     */
    private static final int DIALOG_SELECT_EFFECT = 0;
    private static final int DIALOG_TRACK_INFORMATION = 2;
    private static final int DIALOG_TRACK_INFORMATION_LOADING = 3;

    /**
     * Keys in the activity's own preferences: savePlaybackState writes all four, and bindList
     * reads back the list index and top offset to restore the scroll position.
     */
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    /**
     * Keys in the shared "AudioActivity" preferences file, written by setPlaylistMode and
     * setRepeatMode whenever the user changes a mode.
     */
    static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    static final String REPEAT_MODE = "REPEAT_MODE";

    private static boolean defaultEnabled = true;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in once from
     * ActionBarHelper.
     */
    int themeId = -1;

    /**
     * Static, so every instance of the activity shares one helper.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Bundle keys that carry the track info dialog text across recreation; written in
     * onSaveInstanceState and read in onCreate.
     */
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    /**
     * Null until the service connection supplies it, and again after onDestroy; almost every use
     * checks for null first.
     */
    AudioService audioService;
    /**
     * The playlist shown in the list and handed to the service; the playlist receiver replaces the
     * whole object when the manager finishes a load or an expansion.
     */
    Playlist playlist;

    /**
     * When this is null, cache actions are sent as intents to AudioCacheService instead of being
     * called directly.
     */
    AudioCacheService cacheService;
    /**
     * bindRequested stops onStart or playTrack from calling bindService a second time while a bind
     * is pending; onStop unbinds if either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Whether each context menu group is enabled.
     */
    private boolean ringtoneEnabled = false;
    /**
     * These flags are checked twice: when the context menu is built, and again when one of its
     * items is selected.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * While false, onCreateOptionsMenu removes the share action from the bar.
     */
    private boolean showShareAction = false;

    /**
     * The seek bar and time view are looked up lazily; onStop clears seekBar, so the next lookup
     * finds the current layout.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    boolean blinkVisible = false;
    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * Created with the activity, so posted runnables run on the UI thread.
     */
    private final Handler handler = new Handler();
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Text and scroll offset for the track info dialog. They are filled by applyStreamInfo or the
     * info callbacks, saved across recreation, and shown by onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    PlaylistLoadTask mediaTask;
    /**
     * Added to a list row position to get the playlist index; it starts at 0.
     */
    private int positionOffset;
    /**
     * Saved across recreation; onPrepareDialog fills the track info dialog only while this is
     * true, and onCreate loads the playlist with a zero age limit when it is set.
     */
    boolean showingTrackInfo;
    boolean checkPending;
    /**
     * True only for a fresh creation; bindList uses it to auto-play once and then clears it.
     */
    boolean initialLoad;
    /**
     * The item whose information is being fetched. It is saved in the bundle so that a recreated
     * activity reopens the lookup, and it is cleared when results arrive or opening the asset
     * fails.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Volatile because it is shared with code outside the UI thread; hasNewTrack compares against
     * it, and it is saved in the bundle.
     */
    volatile String lastHtml;
    /**
     * The running info lookup; onDestroy cancels it.
     */
    BackgroundTask trackInfoTask;
    /**
     * Remembers a request to show the refresh spinner made before the options menu existed;
     * onCreateOptionsMenu honours it.
     */
    private boolean startProgressWhenReady;
    /**
     * Blinks the time text while playback is paused; pauseTimeDisplay starts it, and
     * resumeTimeDisplay and onStop stop it.
     */
    PositionPoller timeBlink = new PositionPoller(new Radio75034BlinkRunnable(this));
    /**
     * Posted by refreshPlaybackUi one second later while a track is playing.
     */
    Runnable positionUpdater = new Radio75034ProgressRunnable(this);
    /**
     * Whether the options menu keeps the refresh item; true only when the playlist is expandable.
     */
    private boolean needRefreshAction;
    private boolean retainedForConfig;
    /**
     * The list scroll state saved in the bundle; onRestoreInstanceState stores it and onResume
     * applies it once, then drops it.
     */
    private Parcelable listState;
    /**
     * A copy of the text last put in the title view. The receivers compare it with the no-track
     * string, and it survives recreation in the bundle.
     */
    String statusText;
    /**
     * Each receiver is non-null only while it is registered, between onStart and onStop; the null
     * checks stop a second registration.
     */
    private Radio75034$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio75034$AudioServiceReceiver audioReceiver;
    private Radio75034$SetRingtoneReceiver setRingtoneReceiver;
    private int rotation = -1;
    private ServiceConnection audioConnection = new Radio75034AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio75034CacheServiceConnection(this);

    private boolean playlistExpandable;

    private View trackInfoView;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and always null when the menu has no
     * refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * A single reused toast, so a quick series of messages replaces the text instead of queuing
     * new toasts.
     */
    private Toast toast = null;
    /**
     * Cancelled in onStop.
     */
    private Radio75034CacheSyncTask loadTask;

    /**
     * Read from the podcast preferences at each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /* Converts an AudioItem object to a short string describing the song. */
    private String describeItem(AudioItem item) {
        // Builds "title (album, artist, year)" from whichever of those three are non-empty, then
        // appends the URI when it may be shared. For example, title "Song", album "A" and year
        // "2001" with an unshareable URI give "Song (A, 2001)".
        String desc = "";
        if (item != null) {
            desc = item.getTitle();
            if (desc != null && desc.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // The brackets are added only when at least one detail exists; a bare title stays
                // bare.
                if (haveAlbum || haveArtist || haveYear) {
                    desc += " (";
                    if (haveAlbum) {
                        desc += album;
                        if (haveArtist) {
                            desc += ", " + artist;
                        }
                        if (haveYear) {
                            desc += ", " + year;
                        }
                    } else if (haveArtist) {
                        desc += artist;
                        if (haveYear) {
                            desc += ", " + year;
                        }
                    } else if (haveYear) {
                        desc += year;
                    }
                    desc += ")";
                }
                if (item.isUriShareable()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.getUri();
                }
            } else {
                // Without a title, the URI alone is used; an item with neither gives an empty
                // description, and a null item leaves it empty as well.
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    desc = item.getUri();
                } else {
                    desc = "";
                }
            }
        }
        // Every result, even an empty one, is wrapped in the listening_to string.
        return getString(R.string.listening_to, desc);
    }

    /* Sets the selected track to the device ringtone, notification sound, or alarm sound, depending on type.
     * @param type one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    private void setRingtone(int position, int type) {

        // First, make sure external storage is available.
        String extStorageState = Environment.getExternalStorageState();
        // The ringtone service needs mounted external storage; otherwise the user gets a toast
        // naming the sound type.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                AudioItem item = null;
                // isValidIndex guards getItem against rows outside the playlist.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // A live stream has no file to copy, so it cannot become any kind of sound.
                    if (item.getType().isLiveStream()) {
                        // Item is a streaming station
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!this.isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Can't set ringtone on non-phone; notifications and alarm sounds are okay, though.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The work is done by SetRingtoneService with the item, its folder and the
                        // type; SetRingtoneReceiver gets its outcome.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist, allowing it to be at most maxAgeMillis old.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Asks the manager to load the saved JSON playlist, limited by maxAgeMillis. The answer
        // comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
        // expandPlaylist. onCreate passes 0 when track info is open or being restored, and one day
        // otherwise.
        Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.action.LOAD", null,
                this, Radio75034_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75034_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and only swaps its playlist on later calls, then
     * restores the saved scroll position.
     */
    void bindList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio75034));
            } else {
                PlaylistAdapter musicAdapter = (PlaylistAdapter) getListAdapter();
                if (musicAdapter != null) {
                    musicAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt(LIST_INDEX, 0);
                int listTop = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // On a fresh start, plays track 0 when the service is idle, or is stopped on some
            // other playlist. If the service is not bound yet, initialLoad stays true and a later
            // bindList tries again.
            if (initialLoad && playlist != null && audioService != null) {
                boolean isServicePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !isServicePlaylist)) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Clears the pending track info request and posts the stream's metadata to the UI thread.
     * @param item The {@link AudioItem} that was clicked.
     * @param streamInfo The metadata provided by the stream, if any.
     */
    void showMetadata(AudioItem item, StreamInfo streamInfo) {

        // Cleared before posting so that a save taken after this point does not store the item and
        // restart the lookup.
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Radio75034MetadataRunnable(this, item, streamInfo));
        }
    }

    /* Fills the track info fields from the item and the stream's metadata. */
    void applyStreamInfo(AudioItem item, StreamInfo streamInfo) {
        // Compared by identity with StreamInfo.empty(), so only a real metadata object fills the
        // shoutcast block.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is put under the station title after a blank line.
            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds one line each for on/offline status, current and unique listeners, peak, max
            // and bitrate, separated by the system line separator; a status of 0 reads as offline.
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
        // Artist, album and year are emptied so the dialog hides those rows for a stream.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /* Returns whether the audio cache holds a file for the given URI. */
    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty, and the file at the
        // cache path for that URI exists.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    void updatePlayButtons(boolean isPlayButton) {
        // The pause button is shown only when asked and when the activity's playlist is the
        // service's playlist; in every other case the play button shows. At most one of the two is
        // visible.
        boolean isPlaying = isPlayButton && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whether {@code lastHtml} differs from the last page that was seen.
     * @param lastHtml A String containing the raw HTML provided by a web page.
     */
    boolean hasNewTrack(String lastHtml) {
        // Takes an item URI from onPrepareDialog; a null argument gives false.
        return lastHtml != null && !lastHtml.equals(this.lastHtml);
    }

    /**
     * Applies the mode to the activity's playlist and separately to the service's playlist,
     * because the two may be different objects. The mode is then persisted, and a toast is shown
     * only for a non-empty message.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, playlistMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Same pattern as setPlaylistMode: the service, the playlist and the preferences all get the
     * new repeat mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Plays the track at {@code index} in the ListView.
     * @param index
     */
    void playTrack(int index) {
        // The adapter must already exist, since the item is fetched from it by index; a null item
        // or an unbound service means nothing is played.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem podcast = (AudioItem) getListAdapter().getItem(index);
        if (podcast != null && audioService != null) {
            // Hands the activity's playlist to the service before the play intent, so TRACK_INDEX
            // refers to this playlist.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the view makes the next refreshPlaybackUi copy the service's now-playing
            // text into the title.
            trackTitleView = null;
            // With no binding yet, a bind is requested with the same intent; otherwise the
            // controls are refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Empty or null messages are ignored; the single toast is created on first use and then
     * reused.
     */
    void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to labels; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneLabel(int type) {
        String label = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Sets the time displayed by the app's main controls.
     * @param text
     */
    void setTimeText(String text) {
        // The view is looked up once and cached; if the layout lacks it, the text is dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so receivers and the saved
        // state still see the new text.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Uses {@link Radio75034_PlaylistManager} to expand the playlist.
     */
    final void expandPlaylist() {
        // Builds an empty playlist shell with the current shuffle mode, places it in the manager's
        // static slot, and asks the manager to fill it from the resource arrays and save it
        // afterwards. The spinner stays up until PLAYLIST_EXPANDED or an expansion error hides it.
        Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio75034_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander.setPath("Radio75034/radio_playlist_399342_260045_75034")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio75034_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio75034_track_files);
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio75034_track_titles);
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio75034_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio75034_track_types);
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                    "Radio75034_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindList(getListView());
        }
    }

    final PlaylistMode currentPlaylistMode() {
        // Priority order: the activity's playlist, then the service, then SEQUENTIAL when neither
        // exists.
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    private void savePlaybackState() {
        // Records the first visible row and its top offset; for example, row 5 scrolled 20 pixels
        // up saves 5 and -20, which bindList later passes to setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);
                // The player state and current track are saved only when a playlist exists.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when a service is bound and the activity's playlist matches the service's
        // playlist; most receiver and UI updates depend on it.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /* Keeps the service's playlist and current track in step with a newly loaded playlist. */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Moves the service onto newPlaylist while keeping its current track. If the service holds
        // a playlist that is neither the activity's playlist nor a match for newPlaylist, the
        // method returns and leaves the service alone.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.getEmpty();
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // We want the new playlist to track the track that audioService is playing.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !java.util.Objects.equals(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                // Try to find item by its URI
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An item not found gives -1, which is not a valid index, so the new playlist
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service had a playlist, so list rows
                // show the same state as the service.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Stops the time blink and makes the time visible. The service receiver calls it on
     * Playing, Stopped and Preparing.
     */
    void resumeTimeDisplay() {
        // Does nothing until the time view has been looked up, so a blink started before then
        // keeps running.
        if (timeBlink != null && timeCurrentView != null) {
            timeBlink.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the time blink. It is called when playback is Paused.
     */
    void pauseTimeDisplay() {
        if (timeBlink != null) {
            timeBlink.start();
        }
    }

    /**
     * Looks the seek bar up on demand because Stopped broadcasts can arrive after onStop has
     * cleared it.
     */
    void resetPosition() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Returns false only if the device reports that it has no phone radio.
     */
    private boolean isPhone() {
        // Defaults to true when there is no TelephonyManager, so only a reported PHONE_TYPE_NONE
        // blocks setting the ringtone.
        boolean ret = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (tm != null &&
                tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            ret = false;
        }
        return ret;
    }

    /**
     * Text priority: the service's now-playing title plus a shareable URI; then a description of
     * the activity's current item; then "listening to" with the app title when both are empty.
     */
    private Intent buildShareIntent() {
        String msg = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            AudioItem item;
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, title);
            }
            item = audioService.getCurrentItem();
            if (item != null && item.isUriShareable()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            msg = describeItem(playlist.getCurrentItem());
        }
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        return intent;
    }

    /**
     * If the menu item does not exist yet, the request is remembered and onCreateOptionsMenu
     * starts the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears the pending request, so a later menu creation does not restart the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    final void refreshPlaybackUi() {
        // Does nothing unless the service is playing this activity's playlist.
        if (audioService != null && isPlayingPlaylist()) {
            int position = -1;
            if (audioService.hasCurrentTrack()) {
                // There's a track currently loaded
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                position = audioService.getPosition();
                // A position of -1 means unknown and shows as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // The position updater is scheduled only while audio is playing and the time view
                // exists.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // A track is currently playing
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                // No track loaded
                setTimeText("0:00");
            }
            boolean isPlaying = audioService.isPlaying();
            updatePlayButtons(isPlaying);
        }
    }

    /**
     * Places the playlist in the manager's static slot before starting SAVE, since the save reads
     * the playlist from there.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.action.SAVE", null,
                this, Radio75034_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                "Radio75034_playlist.json");
        Radio75034_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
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
    public void onClick(View v) {
        // Play sends the activity's current index, or 0 without a playlist, with the same player
        // type extra as onStart.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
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
                // Previous and Next go to the service only while it plays this playlist; otherwise
                // they just move the local playlist's current item and redraw the list.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; any other mode counts as
                // shuffled and is switched to SEQUENTIAL.
                if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist it
                // starts from OFF.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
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
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean retval = false;
        if (menuItem.getItemId() != -1) {
            // The item id is the list row, so the offset turns it into a playlist index; an id of
            // -1 goes to the superclass.
            int position = positionOffset + menuItem.getItemId();
            switch (menuItem.getGroupId()) {
                case MENU_GROUP_SET_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_GROUP_SET_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_GROUP_SET_ALARM_SOUND:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_GROUP_SHARE:
                    // Share builds the text from the selected row with describeItem, not from the
                    // playing track.
                    if (shareEnabled) {
                        // Send an implicit intent to bring up chooser
                        Intent shareIntent = null;
                        Playlist playlist = this.playlist;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                String msg = describeItem(item);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case MENU_GROUP_PLAY_STREAM:
                    playTrack(position);
                    break;
                case MENU_GROUP_PLAY_FILE:
                    playTrack(position);
                    break;
                // Both cache actions accept only downloadable, non-live items. The third argument
                // to download and the AUTOPLAY extra are false here and true for the
                // play-from-internet group.
                case MENU_GROUP_DOWNLOAD_ONLY:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_PLAY_INTERNET_FILE:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Only records the item and opens the loading dialog; onPrepareDialog starts the
                // actual lookup.
                case MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem podcast = playlist.getItem(position);
                        if (podcast != null) {
                            podcast.getType().isLiveStream();
                            pendingTrackInfoItem = podcast;
                            showDialog(DIALOG_TRACK_INFORMATION_LOADING);
                        }
                    }
                    break;
                case MENU_GROUP_CHECK_CACHE:
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            cacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case MENU_GROUP_DELETE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(item.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_PAUSE:
                    // Pause and Stop act only when the row is the current track of the playlist
                    // the service is playing.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case MENU_GROUP_STOP:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case MENU_GROUP_STOP_AND_CACHE:
                    if (audioService != null && playlist != null) {
                        // Stop-and-cache releases the service only for the active row; for any
                        // row, the cache progress of its URI is reset to 0 when the cache service
                        // is bound, and the list is then redrawn.
                        boolean isActive = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        boolean cacheCleared = false;
                        if (isActive) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.release();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                            }
                            cacheCleared = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                            cacheCleared = true;
                        }
                        if (cacheCleared) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly, without setting
                    // retval.
                    return super.onContextItemSelected(menuItem);
            }
            retval = true;
        } else {
            retval = super.onContextItemSelected(menuItem);
        }
        return retval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls stub and wires the buttons, sets up the action bar and background,
        // restores saved state, and then chooses how to obtain the playlist.
        super.onCreate(savedInstanceState);

        // Setup the layout

        setContentView(R.layout.audio_list);

        // Setup the player controls layout
        View view;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) view.findViewById(R.id.track_title);
                if (tv != null) {
                    // An unparseable colour leaves the default text colour in place.
                    try {
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException iae) {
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

        // Setup the action bar
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        // Setup the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio75034_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Restore the dialog state saved in onSaveInstanceState() before loading the playlist.
        boolean startTrackInfo = false;
        // Saved state is read before the playlist is loaded, because the load's age limit depends
        // on whether track info was open or pending.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            startTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh creation auto-plays; a recreated activity keeps whatever the service is
        // doing.
        initialLoad = savedInstanceState == null;

        // If the manager is idle, an expandable playlist is loaded from the saved file and a fixed
        // one is built and bound right away. If the manager is busy, its broadcast will deliver
        // the playlist later.
        if (!Radio75034_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio75034_track_types, R.array.Radio75034_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || startTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                PlaylistExpander playlistExpander = new PlaylistExpander(this);
                playlist = playlistExpander.setPath("Radio75034/radio_playlist_399342_260045_75034")
                        .addTracks(this, R.array.Radio75034_track_files, R.array.Radio75034_track_titles,
                                R.array.Radio75034_track_descriptions, R.array.Radio75034_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                bindList(listView);
            }
        } else {
            // When recreated while the manager is busy, the flags come from the bundle instead of
            // being recomputed.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio75034_track_types,
                        R.array.Radio75034_track_files);
                needRefreshAction = playlistExpandable;
            }
            // In case we don't get a broadcast to do it for us
            if (Radio75034_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityTracker.track(this);

        // Remember the device rotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The rotation is recorded once at creation.
            rotation = display.getRotation();
        }
    }

    /**
     * Adds a context menu to the selected item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Items use the raw row as their id and the group as their action; the offset is added
        // here only to find the item and added again on selection.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + positionOffset;
        Playlist playlist = this.playlist;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item; ringtone additionally
                // requires a phone radio.
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhone()) {
                menu.add(MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_GROUP_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_GROUP_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // The track info dialog keeps a reference to its inflated view so onPrepareDialog and
        // onSaveInstanceState can reach its fields.
        switch (id) {
            case DIALOG_SELECT_EFFECT: {
                dialog = DialogFactory.create(this);
                break;
            }
            case DIALOG_TRACK_INFORMATION: {
                // Construct a dialog to display the track information
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio75034OkListener(this))
                        .setOnCancelListener(new Radio75034CancelListener(this))
                        .create();
                break;
            }
            case DIALOG_TRACK_INFORMATION_LOADING: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Radio75034CancelTaskListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share action stays only when showShareAction is set, and its intent is built at menu
        // creation time.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // A spinner requested before the menu existed is started as soon as the refresh item is
        // found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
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
        // Cancels any info lookup and drops the service and image references so they are not held
        // after destruction.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Start playing the selected track
        int index = position + positionOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }

            case R.id.refresh: {
                // Refresh saves the scroll position first, because expansion rebinds the list and
                // bindList restores it.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            }
            // Shuffle mode:
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            // Repeat mode:
            case R.id.repeat_mode_off: {
                // Repeat items count as handled only when a playlist exists.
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
            // View Playing Track:
            case R.id.goto_current_track: {
                // Always reports that there is no current track, whatever is playing.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saves the scroll position and player state on every pause, so bindList can restore them
        // later.
        savePlaybackState();
        retainedForConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFORMATION) {
            // Fills the dialog only while showingTrackInfo is set and its view exists; a stale
            // dialog shows its previous text.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View headingView, lineView;
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional section (artist, album, year, shoutcast, description) shows its
                // heading, line and text only when its value is non-empty, and hides all three
                // otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted so that the scroll is applied after the text has been laid
                            // out.
                            sv.post(new Radio75034ScrollRunnable(this, sv));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFORMATION_LOADING) {
            final AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // A live stream is queried with MetadataTask only when its URI differs from
                // lastHtml; otherwise empty metadata is shown at once.
                if (item.getType().isLiveStream()) {
                    if (hasNewTrack(item.getUri())) {
                        pendingTrackInfoItem = item;
                        Radio75034TrackListener listener = new Radio75034TrackListener(this, item);
                        MetadataTask task = new MetadataTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        showMetadata(item, StreamInfo.empty());
                    }
                } else {
                    pendingTrackInfoItem = item;
                    Radio75034TrackInfoCallback callback = new Radio75034TrackInfoCallback(this, item);
                    // Assets are opened from the playlist folder joined to the item URI; if
                    // opening fails, the lookup is abandoned and a runnable is posted to update
                    // the dialog for the item.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            AssetFileDescriptor fd;
                            String filename = item.getUri();
                            String dir = playlist != null ? playlist.getFolder() : null;
                            if (dir != null && !"".equals(dir)) {
                                filename = dir + "/" + filename;
                            }
                            fd = getAssets().openFd(filename);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio75034TrackInfoUpdater(this, item));
                            }
                        }
                    } else {
                        // Any other item is looked up from its URI by MetadataLoadTask.
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                // With no item to look up, an error toast is posted.
                handler.post(new Radio75034TrackInfoErrorToast(this));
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
        // Only expandable playlists are reloaded. An EXPANDED status expands again, SAVED loads
        // the file with a one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio75034_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept here and applied in onResume.
        listState = savedInstanceState.getParcelable("listState");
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
        // Sets a flag that onPause clears.
        retainedForConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list scroll state goes into the bundle and is also kept in the field.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while it is showing; otherwise the previous
        // value is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Binds only once: bindRequested blocks a repeat until onStop clears it.
        if (!serviceBound && !bindRequested) {
            // Bind the background audio service.
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register to receive state change broadcasts from the AudioService
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio75034$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio75034$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(
                    "com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                    "com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                    "com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev260045.app399342.Radio75034.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio75034$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        // Brings the controls up to date with a service that is already bound, since its
        // broadcasts were not received while stopped.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is still saving or expanding it.
        if (playlistExpandable && !Radio75034_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (timeBlink != null) {
            timeBlink.stop();
        }
        // Unbinds whenever a bind was made or requested, then clears both flags so onStart binds
        // again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the view references makes the next refreshPlaybackUi re-read the title and the
        // next lookups find fresh views; the spinner is hidden along with them.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
