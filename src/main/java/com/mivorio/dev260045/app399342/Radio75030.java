/*
 * Activity listing a radio playlist built from resource arrays and controlling a bound audio
 * service. onCreate either asks the playlist manager service to load a saved copy, when the tracks
 * are expandable, or builds the playlist directly. Results come back as broadcasts to receivers
 * that onStart registers, together with binding the service, and that onStop removes. List clicks,
 * control buttons and menus become intents to the audio or cache service. Service broadcasts
 * update the title, time and seek bar. Fields such as playlist, audioService, seekBar, timeBlink
 * and statusText are shared with those receivers and helper runnables. Track info comes from
 * background tasks that report through updateTrackInfo and is shown in a dialog.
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

public class Radio75030
        extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * SharedPreferences file where setPlaylistMode and setRepeatMode persist their modes under the
     * keys PLAYLIST_MODE and REPEAT_MODE. List scroll position goes to getPreferences(0) instead.
     */
    static final String PREFS_NAME = "com.mivorio.dev260045.app399342.AudioActivity";
    /**
     * Keys in the activity-private preferences that saveListState writes and setupList reads back.
     */
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";

    private static boolean sAutoStartAllowed = true;
    /**
     * Shared by all instances. onCreate uses it to resolve the "classic" style for the action bar.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();

    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate, so track info, the title
     * and progress flags survive recreation.
     */
    private static final String STATUS_TEXT = "StatusText";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Action of the intent onStart uses to bind AudioService.
     */
    static final String ACTION_START = "com.mivorio.dev260045.app399342.audio.action.START";

    /**
     * Actions sent to AudioCacheService as a started service when no cache service is bound.
     */
    static final String ACTION_CACHE_DOWNLOAD = "com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD";
    static final String ACTION_CACHE_DELETE = "com.mivorio.dev260045.app399342.AudioCache.action.DELETE";

    /**
     * Intent extras read by the audio and cache services: a track index, a player type (3 here),
     * an autoplay flag and a source URI.
     */
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev260045.app399342.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev260045.app399342.extra.PLAYER_TYPE";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev260045.app399342.extra.AUTOPLAY";
    private static final String EXTRA_FROM_URI = "com.mivorio.dev260045.app399342.extra.FROM_URI";

    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper.
     */
    int themeId = -1;

    /**
     * Ids passed to showDialog. onCreateDialog builds them and onPrepareDialog fills them. Id 0 is
     * delegated to DialogFactory.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;

    /**
     * Context menu group ids. onCreateContextMenu puts the action in the group and the row
     * position in the item id, and onContextItemSelected dispatches on the group.
     */
    private static final int MENU_SET_RINGTONE = 1;
    private static final int MENU_SET_NOTIFICATION = 2;
    private static final int MENU_SET_ALARM = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_DOWNLOAD_PLAY_TRACK = 11;
    private static final int MENU_DOWNLOAD_TRACK = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY_TRACK = 14;
    private static final int MENU_RESUME_TRACK = 15;
    private static final int MENU_PAUSE_TRACK = 16;
    private static final int MENU_STOP_TRACK = 17;
    private static final int MENU_CLEAR_TRACK = 18;
    private static final int MENU_DOWNLOAD_DELETE_TRACK = 19;

    /**
     * Name of the file the playlist manager loads from and saves to for this screen.
     */
    private static final String PLAYLIST_FILENAME = "Radio75030_playlist.json";

    /**
     * Builds share text of the form "title (artist, album, year) uri", leaving out empty parts,
     * and wraps it in the listening_to string. For example, title "Song", no artist, album "A" and
     * year "1999" give "Song (A, 1999)", plus the URI if it is shareable. With no title the URI is
     * used alone, and a null item formats an empty string.
     */
    private String describeItem(AudioItem item) {
        String msg = "";

        if (item != null) {
            msg = item.getTitle();

            if (msg != null && msg.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean useArtist = (artist != null && artist.length() > 0);
                boolean useAlbum = (album != null && album.length() > 0);
                boolean useYear = (year != null && year.length() > 0);

                if (useArtist || useAlbum || useYear) {
                    msg += " (";

                    if (useArtist) {
                        msg += artist;
                        if (useAlbum) {
                            msg += ", " + album;
                        }
                        if (useYear) {
                            msg += ", " + year;
                        }
                    } else if (useAlbum) {
                        msg += album;
                        if (useYear) {
                            msg += ", " + year;
                        }
                    } else if (useYear) {
                        msg += year;
                    }

                    msg += ")";
                }

                if (item.isUriShareable()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += item.getUri();
                }
            } else {
                String url = item.getUri();

                if (url != null && url.length() > 0) {
                    msg = item.getUri();
                } else {
                    msg = "";
                }
            }
        }

        msg = getString(R.string.listening_to, msg);

        return msg;
    }

    /**
     * Requires mounted external storage, a playlist and a valid index. Live streams are refused
     * with a toast. The result arrives later as a SetRingtoneService broadcast. type must be a
     * RingtoneManager ringtone, notification or alarm type, because getSoundTypeName throws for
     * anything else.
     */
    private void setItemAsSound(int position, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!isNonGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", item);
                        service.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        service.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(service);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a playlist shell without adding tracks, unlike onCreate's direct build. It stores the
     * shell as the manager's current playlist and asks the manager to fill it from the four
     * resource arrays and save it to PLAYLIST_FILENAME. Completion arrives as PLAYLIST_EXPANDED,
     * which hides the spinner started here.
     */
    final void expandPlaylist() {
        Intent service = new Intent("com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio75030_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setPath("Radio75030" + "/radio_playlist_399342_260045_75030")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();

        if (playlist != null) {
            Radio75030_PlaylistManager.setCurrentPlaylist(playlist);

            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio75030_track_files);
            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio75030_track_titles);
            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio75030_track_descriptions);
            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio75030_track_types);
            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(service);

            showPlaylistProgress();
        } else {
            // If the builder yields null, the list is still set up with whatever playlist the
            // activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            setupList(getListView());
        }
    }

    /**
     * Asks the manager to read PLAYLIST_FILENAME, passing maxAgeMillis as the MAX_AGE_MILLISECS
     * extra. Callers pass 86400000 (one day) or 0. The reply arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent service = new Intent("com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.action.LOAD",
                null, this, Radio75030_PlaylistManager.class);
        service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(service);
    }

    final void savePlaylist() {
        Intent service = new Intent("com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.action.SAVE",
                null, this, Radio75030_PlaylistManager.class);
        service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        // This activity's playlist is made the manager's current playlist before the SAVE request
        // is started.
        Radio75030_PlaylistManager.setCurrentPlaylist(playlist);

        startService(service);
    }

    /**
     * The first call creates the PlaylistAdapter, and later calls swap the playlist into it.
     * Scroll position is restored from the values saveListState stored, which default to row 0
     * with offset 0.
     */
    void setupList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(
                        new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio75030));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                int listIndex = settings.getInt(LIST_INDEX, 0);
                int listTop = settings.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Only on a fresh start with both playlist and service present: track 0 starts when
            // the service is idle, or stopped on a different playlist. initialLoad is cleared only
            // inside this branch, so a later call can still auto-start if the service was not
            // bound yet.
            if (initialLoad && playlist != null && audioService != null) {
                boolean showingCurrent = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isStopped() && !showingCurrent)) {
                    playTrack(0);
                }

                initialLoad = false;
            }
        }
    }

    /**
     * Track info dialog contents. setTrackInfo and the info callbacks fill them, onPrepareDialog
     * displays them, and they are saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched. A non-null value restored in onCreate means a fetch was
     * under way.
     */
    AudioItem gettingInfoItem;
    /**
     * Running info fetch, cancelled in onDestroy.
     */
    BackgroundTask infoTask;
    /**
     * isNewHtml compares a live stream URI with this value, and an equal URI skips the metadata
     * fetch.
     */
    volatile String lastBad7Html;
    private View trackInfoView;
    /**
     * True only when the activity was created without saved state. It lets setupList auto-start a
     * track once.
     */
    boolean initialLoad;

    /**
     * Completion path for info fetches: clears the task and item, then posts the display to
     * uiHandler, which was created with the activity on its main thread.
     */
    void updateTrackInfo(AudioItem item, StreamInfo streamInfo) {
        infoTask = null;
        gettingInfoItem = null;

        if (uiHandler != null) {
            uiHandler.post(new Radio75030ShowTrackRunnable(this, item, streamInfo));
        }
    }

    // Fills the track info fields from a live stream's server metadata.
    void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // StreamInfo.empty() is compared by identity, so only that shared instance counts as "no
        // metadata". item must be non-null. For example, a song title "X" gives a title of the
        // station name, two line separators, then "X".
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");

            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // Status 0 is shown as offline and any other value as online, followed by the listener
            // counts and bitrate, one per line.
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

        // Artist, album and year are always cleared, so onPrepareDialog hides those rows for this
        // info.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Maps a RingtoneManager type to a display name, and throws IllegalArgumentException for any
     * other type.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * The mode goes to both the shown playlist and the service's playlist, which can be different
     * objects, and is persisted under PLAYLIST_MODE. The toast appears only for a non-empty
     * message, so menu callers pass null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist current = null;
        if (audioService != null) {
            current = audioService.getPlaylist();
        }
        if (current != null) {
            current.setPlaylistMode(mode);
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The mode goes to the service itself and to the shown playlist, and is persisted under
     * REPEAT_MODE. PlaylistManagerReceiver resets repeat to OFF whenever it applies a loaded
     * playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The pause button shows only when maybeActive is true and this screen's playlist is the one
     * the service plays. Otherwise the play button shows. For example, a Paused broadcast passes
     * false and gets the play button. Both buttons are looked up lazily.
     */
    void updatePlayPause(boolean maybeActive) {
        boolean local = maybeActive && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (local) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (local) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs a bound cache service and a non-empty URI. It is true when a file exists at the cache
     * path for that URI.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * A null value is never new. Any other value is new unless it equals lastBad7Html.
     */
    boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastBad7Html));
    }

    /**
     * The repeat mode a playlist is handed to the service with. It is always OFF, as in the
     * playlist manager receiver.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * The option the connection and the time updater ask for before the time is shown. The
     * elapsed time is always shown, so it is always true.
     */
    static boolean showsElapsedTime() {
        return true;
    }

    /**
     * The adapter must already be set by setupList, since the item is read from it. Without a
     * service, only the playlist index moves. trackTitleView is cleared so refreshPlaybackUi sets
     * the title again from the service's now-playing text.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();

            audioService.setAutoPlay(false);

            Intent service = new Intent(audioService.getPlayAction(), null,
                    Radio75030.this, audioService.getClass());
            service.putExtra(Radio75030.EXTRA_TRACK_INDEX, position);
            startService(service);

            trackTitleView = null;

            // When not connected, the same intent binds the service, and the UI refresh is left to
            // the connection.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping its current track and state.
    void updateServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, the new one is handed over without carrying the index or
        // state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.getEmpty();

                // A service playlist that is neither the shown one nor a match for the new one
                // keeps playing untouched, and the method returns before setPlaylist.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service's index is kept when its item is the service's current item.
                    // Otherwise the current item is looked up in the new playlist by item, then by
                    // URI. For example, if the current item sits at 5 in the new list, the index
                    // becomes 5. If it is not found, the index stays as the new playlist had it.
                    int track = servicePlaylist.getCurrentIndex();
                    if (track == -1 || !java.util.Objects.equals(servicePlaylist.getItem(track),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            track = newPlaylist.indexOf(item);
                            if (track == -1) {
                                track = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            track = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(track)) {
                        newPlaylist.setCurrentIndex(track);
                    }
                }

                // The player state is copied even when the playlist is the one already shown.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the one showing instead of queuing
     * behind it.
     */
    void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The playlist shown by the list. The playlist manager receiver replaces it after a load or
     * expand.
     */
    Playlist playlist;
    BackgroundTask playlistLoader;
    /**
     * The bound audio service, cleared in onDestroy. Most actions check it for null first.
     */
    AudioService audioService;

    private PlaybackMode sourceMode = PlaybackMode.STREAM;
    private Toast toast = null;

    /**
     * bindRequested stops onStart from binding twice before the connection reports. onStop unbinds
     * when either flag is set.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which context menu items appear and are re-checked when an item is
     * chosen. Only sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean showShareAction = false;
    boolean resultPending = false;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item exists, so onCreateOptionsMenu
     * can apply it.
     */
    private boolean showProgress;
    /**
     * The refresh menu item is kept only when this is true.
     */
    private boolean needRefreshAction;
    boolean hasPendingLoad;
    private boolean retainingInstance;
    /**
     * Added to adapter positions to get playlist indexes.
     */
    private int listOffset;

    /**
     * List scroll state carried from onRestoreInstanceState to onResume.
     */
    private Parcelable listState;

    private boolean playlistExpandable;

    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;

    private Radio75030$AudioServiceReceiver audioServiceReceiver;

    private Radio75030$PlaylistManagerReceiver playlistReceiver;
    private Radio75030$SetRingtoneReceiver ringtoneReceiver;

    /**
     * True when a service is bound and the shown playlist matches its playlist. The receivers
     * ignore broadcasts otherwise.
     */
    final boolean isPlaylistActive() {
        return (audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * True when there is no TelephonyManager or the device reports any phone type other than
     * PHONE_TYPE_NONE.
     */
    private boolean isNonGsmPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Text priority: the service's now-playing text (skipped when it is the "no track" string)
     * plus a shareable URI, then describeItem of the playlist's current item, then listening_to
     * with the action bar title when the text is still empty.
     */
    private Intent createShareIntent() {
        String text = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShareable()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = describeItem(item);
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * If the menu exists, the refresh item becomes a spinner. Otherwise showProgress records the
     * request for onCreateOptionsMenu.
     */
    private void showPlaylistProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    /**
     * Clears both the spinner and any pending request.
     */
    final void hidePlaylistProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        showProgress = false;
    }

    /**
     * Only acts when this playlist is the service's. The title is set only when trackTitleView is
     * null, which playTrack and onStop arrange, so broadcasts keep it current otherwise. A
     * position of -1 shows 0:00, and while playing, positionUpdater is scheduled once after 1000
     * ms.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlaylistActive()) {
            boolean playing = false;

            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                if (pos != -1) {
                    setTimeText(TimeFormatter.format(pos));
                } else {
                    setTimeText("0:00");
                }

                playing = audioService.isPlaying();

                if (playing && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPause(audioService.isPlaying());
        }
    }

    /**
     * Looks first at the shown playlist, then the service, then falls back to SEQUENTIAL.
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
     * Stores the first visible row and its top offset in pixels. For example, row 12 scrolled 30
     * px up saves 12 and -30, which setupList feeds to setSelectionFromTop.
     */
    private void saveListState() {
        int position = getListView().getFirstVisiblePosition();

        View view = getListView().getChildAt(0);

        int top = (view == null ? 0 : view.getTop());

        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, position);
                editor.putInt(LIST_TOP, top);

                // The playlist's player state must be non-null here, since its name is stored.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The radio controls are inflated into the stub. If inflation gives nothing, the stub is
        // hidden.
        int layoutResId = R.layout.radio_controls;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(layoutResId);
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView view = (TextView) v.findViewById(R.id.track_title);
                if (view != null) {
                    // If the colour fails to parse, the title keeps its layout colour.
                    try {
                        int color = ColorParser.parse("#bebebe");
                        view.setTextColor(color);
                    } catch (IllegalArgumentException exception) {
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

        // The theme is resolved only once, so a value set earlier is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false,
                    styleHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio75030_background_image);
        }

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // The colour is ARGB: alpha 0x7f, about half opaque, over dark grey.
            background.setBackgroundColor(0x7f333333);
        }

        boolean alreadyFetchingFromCast = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML);

            gettingInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);

            // A saved gettingInfoItem means a fetch was running, which forces a fresh playlist
            // load below.
            if (gettingInfoItem != null) {
                alreadyFetchingFromCast = true;
            }

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The restored title is pushed to the view at once, before any broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            showProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // Limits setupList's auto-start to a fresh start, so recreation after a rotation does not
        // restart playback.
        initialLoad = (savedInstanceState == null);

        // If the manager is idle: an expandable playlist is loaded from its saved file, with age
        // limit 0 when track info was showing or being fetched and one day otherwise, and the
        // reply arrives by broadcast. A non-expandable playlist is built from the arrays and shown
        // at once.
        if (!Radio75030_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio75030_track_types, R.array.Radio75030_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                boolean showingInfo = (showingTrackInfo || alreadyFetchingFromCast);
                long maxAgeMillis = (showingInfo) ? 0
                        : 86400000L;
                loadPlaylist(maxAgeMillis);
            } else {
                playlist = new PlaylistExpander(this)
                        .setPath("Radio75030" + "/radio_playlist_399342_260045_75030")
                        .addTracks(this, R.array.Radio75030_track_files,
                                R.array.Radio75030_track_titles,
                                R.array.Radio75030_track_descriptions,
                                R.array.Radio75030_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                setupList(listView);
            }
        } else {
            // If the manager is busy, its result will arrive as a broadcast. The flags are
            // recomputed only on a fresh start, because a restore already read them, and the
            // spinner is shown while expanding.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio75030_track_types, R.array.Radio75030_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio75030_PlaylistManager.isExpanding(this)) {
                showPlaylistProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityLifecycleHelper.onCreate(this, layout);
        ActivityTracker.track(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Each added item's id is the adapter position and its group is the action.
        // onContextItemSelected adds listOffset again. An invalid index adds no header and no
        // items.
        int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item also requires isNonGsmPhone(), matching the check in
            // setItemAsSound.
            if (ringtoneAllowed && isNonGsmPhone()) {
                menu.add(MENU_SET_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(MENU_SET_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(MENU_SET_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(MENU_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case TRACK_INFO_DIALOG:
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // fields.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio75030ClickListener(this))
                        .setOnCancelListener(new Radio75030CancelListener(this))
                        .create();
                break;

            case GET_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to Radio75030CancelTaskListener.
                progressDialog.setOnCancelListener(new Radio75030CancelTaskListener(this));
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

        // The share provider gets a share intent built from the state at the time the menu is
        // created.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // A spinner requested before the menu existed is applied now that the refresh item is
        // available.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                showPlaylistProgress();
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

        // The info fetch is cancelled, and its item dropped, so no result is shown for a destroyed
        // activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingInfoItem = null;

        audioService = null;

        // The background image's drawables are cleared when the activity is destroyed.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;

        // A negative index does not start playback.
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isTrue = false;

        PlaylistMode mode;
        int id = item.getItemId();

        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Radio75030.this, audioService.getClass()));
                }
                isTrue = true;
                break;

            // The scroll position is saved before expanding, so setupList can restore it when the
            // new list arrives.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                isTrue = true;
                break;

            case R.id.share: {
                    Intent intent = createShareIntent();
                    startActivity(intent);
                    isTrue = true;
                }
                break;

            // The shuffle cases leave isTrue false, so ActionBarHelper and super still see the
            // item after the mode is set.
            case R.id.shuffle_mode_on:
                mode = PlaylistMode.SHUFFLE;
                setPlaylistMode(mode, null);
                break;

            case R.id.shuffle_mode_off:
                mode = PlaylistMode.SEQUENTIAL;
                setPlaylistMode(mode, null);
                break;

            // Repeat changes are applied only when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    isTrue = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isTrue = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isTrue = true;
                }
                break;

            // This item only shows a "no current track" toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isTrue = true;
                break;
        }

        if (isTrue) {
            return true;
        }

        if (ActionBarHelper.handleOptionsItem(this, item)) {
            return true;
        }

        if (super.onOptionsItemSelected(item)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        // Saves the scroll position for setupList and clears the retain flag set by
        // onRetainNonConfigurationInstance.
        saveListState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            // Each section below is shown with its heading and line only when its text is
            // non-empty, and hidden otherwise. A missing title shows track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Radio75030ScrollRunnable is posted to the scroll view, so it runs
                            // after the current layout pass.
                            scrollView.post(new Radio75030ScrollRunnable(this, scrollView));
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
        } else if (id == GET_TRACK_INFO_DIALOG) {
            AudioItem item = gettingInfoItem;
            if (item != null) {
                // A live stream URI equal to lastBad7Html skips the network fetch and shows empty
                // stream info directly.
                if (item.getType().isLiveStream()) {
                    boolean startTask = isNewHtml(item.getUri());
                    if (startTask) {
                        gettingInfoItem = item;
                        Radio75030StreamListener listener = new Radio75030StreamListener(this, item);
                        MetadataTask task = new MetadataTask(listener);
                        infoTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        updateTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    gettingInfoItem = item;

                    Radio75030InfoCallback listener = new Radio75030InfoCallback(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        infoTask = task;

                        try {
                            String uri = item.getUri();

                            // Asset paths are prefixed with the playlist folder when it is set.
                            // For example, folder "music" and URI "a.mp3" open "music/a.mp3".
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(uri);

                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            infoTask = null;
                            gettingInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Radio75030ResetRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        infoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no item to fetch, Radio75030ToastRunnable is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new Radio75030ToastRunnable(this));
                }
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

        // Only for expandable playlists: the manager's last status decides whether to expand again
        // (EXPANDED) or reload the saved file with a one-day limit (SAVED).
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Radio75030_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // The list state is held until onResume, which applies it to the list.
        listState = state.getParcelable("listState");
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
        // onPause sets this back to false.
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, gettingInfoItem);
        }

        outState.putString(LAST_BAD7_HTML, lastBad7Html);

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

        // The dialog's scroll offset is saved only while the track info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_READY, showProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        sourceMode = PodcastPreferences.getPlaybackMode(this);

        // Binds with ACTION_START and player type 3, unless a bind is already connected or
        // pending.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;

            Intent service = new Intent(ACTION_START, null, this, AudioService.class);
            service.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once, while its field is null. onStop
        // unregisters it and sets the field back to null.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio75030$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio75030$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio75030$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Syncs the controls with a service that is already bound.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Radio75030_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        if (timeBlink != null) {
            timeBlink.stop();
        }

        // The service is unbound whether the bind finished or was only requested, and both flags
        // are reset so onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped, so seekBar and the title view are looked up again. A null
        // trackTitleView also lets refreshPlaybackUi set the title.
        trackTitleView = null;
        seekBar = null;

        hidePlaylistProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }


    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            Radio75030.this, audioService.getClass());
                    // Play hands over the playlist and asks for its current index, or 0 when there
                    // is no playlist.
                    int position = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(Radio75030.EXTRA_TRACK_INDEX, position);
                    intent.putExtra(Radio75030.EXTRA_PLAYER_TYPE, 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            Radio75030.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Radio75030.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, prev and next go to the service.
                // Otherwise only the local index moves and the list redraws.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            Radio75030.this, audioService.getClass()));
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
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            Radio75030.this, audioService.getClass()));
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
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF. With no playlist
                // it is treated as OFF, so the next mode is ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean isTrue = true;

        int id = menuItem.getItemId();

        // The item id holds the adapter row, and -1 leaves the item to super.
        if (id != -1) {
            int index = id + listOffset;

            switch (menuItem.getGroupId()) {
                case MENU_PLAY_TRACK:
                    playTrack(index);
                    break;

                case MENU_RESUME_TRACK:
                    playTrack(index);
                    break;

                case MENU_PAUSE_TRACK:
                    // Pause and stop act only when the chosen row is the service's current track
                    // in a matching playlist.
                    if (audioService != null && playlist != null) {
                        boolean currentTrack = (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index));

                        if (currentTrack) {
                            audioService.refresh();

                            audioService.setAutoPlay(false);

                            startService(new Intent(audioService.getPauseAction(), null,
                                    Radio75030.this, audioService.getClass()));
                        }
                    }
                    break;

                case MENU_STOP_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean currentTrack = (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index));

                        if (currentTrack) {
                            audioService.refresh();

                            audioService.setAutoPlay(false);

                            startService(new Intent(audioService.getStopAction(), null,
                                    Radio75030.this, audioService.getClass()));
                        }
                    }
                    break;

                case MENU_CLEAR_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean currentTrack = (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index));

                        boolean clear = false;

                        // Clearing the current track releases the player. Either way, the row's
                        // cached progress is reset to 0 when a cache service is bound, and the
                        // list redraws.
                        if (currentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            audioService.release();
                            clear = true;

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            clear = true;
                        }

                        if (clear) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case MENU_SET_RINGTONE:
                    // The permission flags are re-checked, because they decide the action as well
                    // as the menu entries.
                    if (ringtoneAllowed) {
                        setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case MENU_SET_NOTIFICATION:
                    if (notificationAllowed) {
                        setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case MENU_SET_ALARM:
                    if (alarmAllowed) {
                        setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case MENU_SHARE:
                    if (shareAllowed) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String text = describeItem(item);

                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case MENU_TRACK_INFO:
                    if (playlist != null) {

                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            item.getType().isLiveStream();

                            // Only the item is recorded here. onPrepareDialog starts the fetch
                            // when the progress dialog appears.
                            gettingInfoItem = item;

                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;

                case MENU_DOWNLOAD_PLAY_TRACK:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        // Downloads skip live streams and items that are not downloadable. Without
                        // a bound cache service, the request goes to AudioCacheService as a
                        // started service with the URI and autoplay flag.
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent service = new Intent(ACTION_CACHE_DOWNLOAD, null,
                                        getApplicationContext(), AudioCacheService.class);
                                service.putExtra(EXTRA_FROM_URI, item.getUri());
                                service.putExtra(EXTRA_AUTOPLAY, true);
                                startService(service);
                            }
                        }
                    }
                    break;

                case MENU_DOWNLOAD_TRACK:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent service = new Intent(ACTION_CACHE_DOWNLOAD, null,
                                        getApplicationContext(), AudioCacheService.class);
                                service.putExtra(EXTRA_FROM_URI, item.getUri());
                                service.putExtra(EXTRA_AUTOPLAY, false);
                                startService(service);
                            }
                        }
                    }
                    break;

                case MENU_CANCEL_DOWNLOAD:
                    // Cancelling a download needs a bound cache service.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;

                case MENU_DOWNLOAD_DELETE_TRACK:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent service = new Intent(ACTION_CACHE_DELETE, null,
                                        getApplicationContext(), AudioCacheService.class);
                                service.putExtra(EXTRA_FROM_URI, item.getUri());
                                startService(service);
                            }
                        }
                    }
                    break;

                default:
                    isTrue = false;
                    break;
            }
        } else {
            isTrue = false;
        }

        if (isTrue) {
            return true;
        }

        if (super.onContextItemSelected(menuItem)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Blinks the time while paused. The Paused state and a paused playlist load start it, and
     * other states and onStop stop it.
     */
    PositionPoller timeBlink = new PositionPoller(new Radio75030BlinkRunnable(this));

    /**
     * Posted from refreshPlaybackUi one second after playback is seen to be running.
     */
    Runnable positionUpdater = new Radio75030ProgressUpdateRunnable(this);
    TextView currentTimeView;
    boolean blinkVisible;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;

    SeekBar seekBar;
    private TextView trackTitleView;
    String statusText;

    /**
     * Connections for the audio service, bound in onStart, and the cache service.
     */
    private ServiceConnection audioConnection = new Radio75030PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio75030CacheServiceConnection(this);

    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * Cancelled and cleared in onStop.
     */
    private Radio75030CacheTask metadataTask;

    /**
     * The view is looked up lazily, and the text is dropped when the layout has no time view.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even without a view, since it is saved in the bundle and the
        // receivers compare it with the "no track" text.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
}
