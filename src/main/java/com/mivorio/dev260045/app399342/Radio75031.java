/*
 * Shows a radio playlist as a list with playback controls and drives an AudioService that does the
 * playing. The playlist is either built at once from resource arrays or, when its tracks can be
 * expanded, loaded and expanded by Radio75031_PlaylistManager, whose results come back by
 * broadcast. onStart binds the service and registers receivers for playback, ringtone and playlist
 * broadcasts, and onStop undoes all of it. User actions go to the service as startService intents;
 * state coming back updates the title, time, buttons and list through shared fields such as
 * audioService, playlist, seekBar and statusText. Row context menus offer track info, sounds and
 * sharing.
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

public class Radio75031 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultFlag = true;
    /**
     * Shared by all instances; resolves the action bar style passed to ActionBarHelper.setup in
     * onCreate.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState while the dialog is
     * showing and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The track info fields below feed the sections of dialog 2; onPrepareDialog hides each
     * section whose text is null or empty, and all of them are kept in the saved instance state.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set before dialog 3 is shown, cleared when a result is
     * posted, and saved so a recreated activity can pick the fetch up again.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata task, if any; cancelled in onDestroy.
     */
    BackgroundTask trackInfoTask;
    /**
     * Compared with a live stream's uri in hasNewTrackHtml; when equal, no network fetch is
     * started and empty stream info is posted at once.
     */
    volatile String lastTrackInfoHtml;
    /**
     * True when the tracks need expansion by the playlist manager; then the playlist is loaded,
     * expanded and saved through that service, and the refresh action is offered.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh launch; the first refreshList that finds a service and playlist may
     * start track 0 and then clears it.
     */
    boolean restoreSelection;
    private boolean retainingConfig;
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies and clears it.
     */
    private Parcelable savedListState;
    /**
     * refreshMenuItem is null until onCreateOptionsMenu runs; startProgressWhenReady remembers a
     * spinner request made before then so it can be replayed.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; it follows playlistExpandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list row position to get the playlist index in clicks and context menus.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoadTask pendingLoader;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImageView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;
    AudioService audioService;
    private Radio75031$AudioServiceReceiver audioServiceReceiver;
    boolean controlsVisible;
    AudioCacheService audioCacheService;
    private Radio75031$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means unresolved; onCreate resolves it once through ActionBarHelper.
     */
    int themeId = -1;
    private PlaybackMode sourceType;
    private Toast statusToast;
    /**
     * serviceBound marks a finished binding and bindRequested a pending one; together they stop
     * bindService from running twice and tell onStop whether to unbind.
     */
    boolean serviceBound;
    private boolean bindRequested;
    /**
     * Ringtone, notification and alarm entries start disabled and sharing enabled; these flags
     * gate both the context menu entries and their handlers.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareMenuEnabled;
    boolean blinkVisible;
    /**
     * Created in the constructor, which runs on the main thread, so runnables posted to it from
     * metadata callbacks update views on that thread.
     */
    private final Handler uiHandler;
    private View trackInfoView;
    private int lastRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    private Radio75031$PlaylistManagerReceiver playlistReceiver;
    private BackgroundTask expandTask;
    /**
     * Blinks the position text while paused; started and stopped through startTimeBlink and
     * stopTimeBlink.
     */
    PositionPoller timeBlink;
    /**
     * Posted one second ahead on the time view by updateNowPlaying while the service is playing.
     */
    Runnable timeUpdater;

    public Radio75031() {
        this.sourceType = PlaybackMode.STREAM;
        this.statusToast = null;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareAllowed = true;
        this.shareMenuEnabled = false;
        this.blinkVisible = false;
        this.uiHandler = new Handler();
        this.lastRotation = -1;
        // The connections and runnables each hold this activity so their callbacks can update its
        // fields.
        this.audioConnection = new Radio75031PlaybackConnection(this);
        this.cacheConnection = new Radio75031CacheConnection(this);
        this.timeBlink = new PositionPoller(new Radio75031BlinkRunnable(this));
        this.timeUpdater = new Radio75031ProgressRunnable(this);
    }

    /**
     * Joins the title with its non-empty artist, album and year in parentheses, appends the uri
     * when the item allows sharing it, and wraps the result in listening_to. Example: title
     * "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". With an empty title only
     * the uri is used, whatever isUriShareable says; a null item yields listening_to with an empty
     * argument.
     */
    private String buildNowPlayingText(AudioItem item) {
        String metadata = "";
        if (item != null) {
            metadata = item.getTitle();
            if (metadata != null && metadata.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String info = metadata + " (";
                    if (hasArtist) {
                        info = info + artist;
                        if (hasAlbum) {
                            info = info + ", " + album;
                        }

                        if (hasYear) {
                            info = info + ", " + year;
                        }
                    } else if (hasAlbum) {
                        info = info + album;
                        if (hasYear) {
                            info = info + ", " + year;
                        }
                    } else if (hasYear) {
                        info = info + year;
                    }

                    metadata = info + ")";
                }

                if (item.isUriShareable()) {
                    if (metadata.length() > 0) {
                        metadata = metadata + " ";
                    }

                    metadata = metadata + item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    metadata = item.getUri();
                } else {
                    metadata = "";
                }
            }
        }

        return this.getString(R.string.listening_to, new Object[]{metadata});
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for type 1, that the device has telephony; each failure shows
     * a long toast. The work itself is done by SetRingtoneService, whose result comes back to the
     * ringtone receiver.
     */
    private void setAsRingtone(int adapterIndex, int ringtoneType) {
        String sdcardState = Environment.getExternalStorageState();
        if ("mounted".equals(sdcardState)) {
            if (this.playlist != null) {
                AudioItem selectedItem = null;
                if (this.playlist.isValidIndex(adapterIndex)) {
                    selectedItem = this.playlist.getItem(adapterIndex);
                }

                if (selectedItem != null) {
                    if (selectedItem.getType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.ringtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
                    } else if (this.hasTelephony() || ringtoneType != 1) {
                        Intent intent = new Intent((Context) this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.ringtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager to read the saved JSON playlist no older than the given age; the
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.action.LOAD", null, this, Radio75031_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75031_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        this.startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards swaps the playlist into the existing
     * one, then restores the scroll position saved by saveListPosition.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio75031));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // With nothing saved the list goes to row 0 at offset 0.
            SharedPreferences prefs = this.getPreferences(0);
            int listIndex;
            int listTop;
            if (prefs != null) {
                listIndex = prefs.getInt("listIndex", 0);
                listTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // On a fresh launch, track 0 is started when the service is idle, or stopped on a
            // different playlist; a service already busy with this playlist is left alone. The
            // flag is cleared only once both a playlist and a service exist, so a later call can
            // still act on it.
            if (this.restoreSelection && this.playlist != null && this.audioService != null) {
                boolean isSamePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || this.audioService.isStopped() && !isSamePlaylist) {
                    this.playTrack(0);
                }

                this.restoreSelection = false;
            }
        }

    }

    /**
     * Called when a metadata task finishes; it clears the task and pending item first, then hands
     * the result to the main thread through uiHandler.
     */
    void postTrackInfo(AudioItem item, StreamInfo info) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new Radio75031LoadRunnable(this, item, info));
        }

    }

    // Fills the track info fields from the item and, if present, the stream's server statistics.
    static void applyStreamInfo(Radio75031 activity, AudioItem item, StreamInfo info) {
        // Empty stream info is detected by reference against StreamInfo.empty(), the value
        // onPrepareDialog posts when it skips the fetch.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title the dialog title becomes the item title, a blank line and the
            // song, e.g. "Station" then an empty line then "Song".
            if (info.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // The status line is online for any non-zero status, followed by current and unique
            // listeners, peak, maximum and bitrate, one per line.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners, info.getMaxListeners()))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate, info.getBitrate()))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections
        // for items shown through this path.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to both the activity's playlist and the service's, stores it under
     * PLAYLIST_MODE in the shared AudioActivity preferences with a synchronous commit, and toasts
     * the text when there is one.
     */
    private void setPlaylistMode(PlaylistMode mode, String text) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        Playlist playlist = null;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        }

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            this.showToast(text);
        }

    }

    /**
     * Same steps as setPlaylistMode, except the service receives the repeat mode directly instead
     * of through its playlist.
     */
    private void setRepeatMode(RepeatMode repeat, String text) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeat);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeat);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            this.showToast(text);
        }

    }

    /**
     * When both buttons exist exactly one is visible; pause shows only while playing and on this
     * playlist, so playback of another playlist shows the play button. Buttons are looked up
     * lazily because the fields may still be null.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    // True when the audio cache already holds a file for the given uri.
    static boolean isCached(Radio75031 activity, String uri) {
        // Needs a bound cache service to map the uri to a file path; without one, or with an empty
        // uri, it answers false without touching the file system.
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    private boolean hasNewTrackHtml(String html) {
        // Null never counts as new; any other string that differs from lastTrackInfoHtml does,
        // including the first one while that field is null.
        return html != null && !html.equals(this.lastTrackInfoHtml);
    }

    /**
     * Selects the index, gives the service this playlist and sends its play action with the index.
     * The item is read through the adapter, so the adapter must exist and the index must be in its
     * range. If the service is not bound yet, the same intent is used to bind it.
     */
    private void playTrack(int playlistIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(playlistIndex);
        }

        AudioItem item = (AudioItem) this.getListAdapter().getItem(playlistIndex);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", playlistIndex);
            this.startService(intent);
            // Clearing the cached view makes updateNowPlaying set the title from the service
            // again, since it only does so when the view is null.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updateNowPlaying();
            }
        }

    }

    // Hands the given playlist to the audio service, keeping the service's current track selected.
    static void syncServicePlaylist(Radio75031 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.getEmpty();
                // If the service already holds the activity's playlist, only its player state is
                // copied over. If it holds a playlist that matches neither the activity's nor the
                // new one, the method returns before setPlaylist, so that other playlist keeps
                // playing.
                if (!servicePlaylist.matches(activity.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }

                    // The service's index is kept only if it points at the item the service is
                    // playing; otherwise that item is searched for in the new playlist, first by
                    // equality, then by uri. Example: index 3 but the playing item sits at 5 in
                    // the new list, so 5 is used.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !java.util.Objects.equals(servicePlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = playlist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }

                // The new playlist takes over the service's player state so the list rows can show
                // it.
                playlist.setPlayerState(activity.audioService.getState());
            }

            // Also reached when the service had no playlist; the new one is then installed with no
            // index or state sync.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    /**
     * Reuses one Toast with duration 0 (LENGTH_SHORT), so quick successive messages replace each
     * other instead of queuing.
     */
    void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", 0);
            }

            if (this.statusToast != null) {
                this.statusToast.setText(text);
                this.statusToast.show();
            }
        }

    }

    /**
     * The view is looked up lazily because onStop and the constructor leave the field null.
     */
    void setTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }

    }

    /**
     * Maps 1, 2 and 4 to the ringtone, notification and alarm labels, the only values
     * onContextItemSelected passes; any other value throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String ringtone;
        switch (type) {
            case 1:
                ringtone = this.getString(R.string.ringtone);
                break;
            case 2:
                ringtone = this.getString(R.string.notification_sound);
                break;
            case 4:
                ringtone = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return ringtone;
    }

    /**
     * statusText keeps the title even when the view can't be found, so onSaveInstanceState can
     * save it and onCreate can show it again.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * Builds a playlist with the path, modes and owner, stores it as the manager's current
     * playlist and asks the manager to fill it from the resource arrays and save it; the outcome
     * arrives as PLAYLIST_EXPANDED or ERROR. If building fails, a toast is shown and the current
     * list is redrawn.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio75031_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setPath("Radio75031/radio_playlist_399342_260045_75031")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            Radio75031_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", R.array.Radio75031_track_files);
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio75031_track_titles);
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio75031_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio75031_track_types);
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75031_playlist.json");
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expandIntent);
            // The spinner stays up until the playlist receiver calls hideRefreshing.
            this.showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }

    }

    /**
     * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset so refreshList can put the list back at
     * the same spot; an empty list stores top 0. Player state and current track are also stored
     * when a playlist exists.
     */
    private void saveListPosition() {
        int index = this.getListView().getFirstVisiblePosition();
        View firstView = this.getListView().getChildAt(0);
        int top;
        if (firstView == null) {
            top = 0;
        } else {
            top = firstView.getTop();
        }

        SharedPreferences prefs = this.getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    final boolean isPlayingThisPlaylist() {
        // Sameness is decided by Playlist.matches; receivers and controls use this before acting
        // on the service's state.
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    // Stops the blinking of the position text and leaves it visible.
    static void stopTimeBlink(Radio75031 activity) {
        if (activity.timeBlink != null && activity.timeCurrentView != null) {
            activity.timeBlink.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; otherwise any phone type other
        // than 0 (PHONE_TYPE_NONE) does.
        TelephonyManager telephony = (TelephonyManager) this.getSystemService("phone");
        return telephony == null || telephony.getPhoneType() != 0;
    }

    /**
     * Prefers the service's now-playing text plus a shareable uri; with no current track it
     * describes the playlist's selected item; if both give nothing it shares the app title. The
     * no-track placeholder is never shared as a title.
     */
    private Intent buildShareIntent() {
        String intentText = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                intentText = this.getString(R.string.listening_to, new Object[]{nowPlaying});
            }

            AudioItem trackItem = this.audioService.getCurrentItem();
            if (trackItem != null && trackItem.isUriShareable()) {
                if (intentText.length() > 0) {
                    intentText = intentText + " ";
                }

                intentText = intentText + trackItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            intentText = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }

        if (intentText.length() == 0) {
            intentText = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)});
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", intentText);
        return intent;
    }

    static void resetSeekBar(Radio75031 activity) {
        // The seek bar is looked up here too, so a stop after onStop cleared the field still
        // resets it.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setTimeText("0:00");
    }

    /**
     * Before the options menu exists the item is null, so the request is kept in
     * startProgressWhenReady and replayed by onCreateOptionsMenu.
     */
    private void showRefreshing() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }

    }

    final void hideRefreshing() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View) null);
        }

        // Clearing the flag stops a menu created later from starting the spinner again.
        this.startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service is on this playlist. A position of -1 shows 0:00, and with
     * no current track the time is reset as well. While playing, timeUpdater is posted one second
     * ahead on the time view.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                } else {
                    this.setTimeText("0:00");
                }

                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.timeUpdater, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }

    }

    /**
     * The playlist reaches the manager through its static current-playlist slot, which must be set
     * before the intent is sent; the intent itself carries only the filename.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.action.SAVE", null, this, Radio75031_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75031_playlist.json");
        Radio75031_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    // The elapsed time is shown on this screen.
    static boolean showsElapsedTime() {
        return true;
    }

    // The repeat mode the service gets with this screen's playlist.
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    // Makes the position text blink while playback is paused.
    static void startTimeBlink(Radio75031 activity) {
        if (activity.timeBlink != null) {
            activity.timeBlink.start();
        }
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
            if (id == R.id.play) {
                // Play gives the service this playlist and starts its current index, or index 0
                // when there is no playlist.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent intent7 = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent7.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent7.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
                    this.startService(intent7);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent6 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent6);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent5 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent5);
                }
            } else if (id == R.id.prev) {
                // Previous and next drive the service when it plays this playlist; otherwise they
                // only move this playlist's selection and redraw the list, without starting
                // playback.
                if (this.isPlayingThisPlaylist()) {
                    Intent intent4 = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(intent4);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter2 = (BaseAdapter) this.getListAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent intent3 = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(intent3);
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter1 = (BaseAdapter) this.getListAdapter();
                    if (adapter1 != null) {
                        adapter1.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL; SEQUENTIAL switches
                // to SHUFFLE.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
                // there is no playlist.
                RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeat) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Item ids are list row positions, as added in onCreateContextMenu, and group ids pick the
     * action. Groups 1 to 3 map to sound types 1, 2 and 4. Group 5 and unknown groups go to the
     * superclass; every other group reports the item handled even when a guard skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean isHandled = false;
        int position = item.getItemId();
        if (position != -1) {
            // Turns the row position into a playlist index.
            position += this.listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneAllowed) {
                        this.setAsRingtone(position, 1);
                    }
                    break;
                case 2:
                    if (this.notificationAllowed) {
                        this.setAsRingtone(position, 2);
                    }
                    break;
                case 3:
                    if (this.alarmAllowed) {
                        this.setAsRingtone(position, 4);
                    }
                    break;
                case 4:
                    if (this.shareAllowed) {
                        Intent intent;
                        if (this.playlist != null) {
                            AudioItem selectedItem = this.playlist.getItem(position);
                            if (selectedItem != null) {
                                String shareText = this.buildNowPlayingText(selectedItem);
                                if (shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)});
                                }

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 5:
                default:
                    return super.onContextItemSelected(item);
                case 6:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            // Stores the item for onPrepareDialog, which starts the fetch when
                            // progress dialog 3 is shown.
                            this.pendingTrackInfoItem = selectedItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        // Only downloadable, non-live items are fetched; a bound cache service is
                        // called directly, otherwise the request goes as an intent. Group 11 asks
                        // for autoplay after download, group 12 does not.
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", selectedItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", true);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", selectedItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback here.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if (selectedItem != null) {
                            this.audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(position);
                    break;
                case 15:
                    this.playTrack(position);
                    break;
                case 16:
                    // Pause and stop apply only if the row is the current track of the playlist
                    // the service is playing.
                    if (this.audioService != null && this.playlist != null && (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(pauseIntent);
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(stopIntent);
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean progressReset = false;
                        // For the current track the player is released before its stored progress
                        // is zeroed; for other rows only the cached progress is reset, which needs
                        // a cache service. The list is redrawn only when something was reset.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.release();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            }

                            progressReset = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            progressReset = true;
                        }

                        if (progressReset) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if (selectedItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", selectedItem.getUri());
                                this.startService(deleteIntent);
                            }
                        }
                    }
                    break;
            }

            isHandled = true;
        } else {
            isHandled = super.onContextItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean trackInfoActive = false;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The controls come from a ViewStub; setInflatedId(-1), which is View.NO_ID, keeps the
        // inflated layout's own id.
        ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView text = (TextView) controlsView.findViewById(R.id.track_title);
                if (text != null) {
                    // ColorParser may throw IllegalArgumentException; the layout's color then
                    // stays.
                    try {
                        text.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e1) {
                        // Keep the default text color.
                    }
                }
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // The theme is resolved once; a recreated instance starts again at -1 and resolves it
        // anew.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId((Context) this);
        }

        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setup(bar, false, styleHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, this.themeId);
        }

        ListView list = this.getListView();
        this.registerForContextMenu(list);
        this.backgroundImageView = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImageView != null) {
            ImageLoader.loadResource(this.backgroundImageView, this.getResources(), R.drawable.radio75031_background_image);
        }

        View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }

        if (savedInstanceState != null) {
            // Restores the dialog and title state. trackInfoActive records whether a fetch or the
            // info dialog was in progress, which makes the playlist load below ask for a maximum
            // age of 0 instead of one day.
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoActive = this.pendingTrackInfoItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a launch without saved state may auto-play in refreshList.
        this.restoreSelection = savedInstanceState == null;
        // If the manager is idle, an expandable playlist is loaded through it, otherwise the
        // playlist is built at once from the resource arrays. If the manager is busy, only the
        // refresh flags are set and the spinner shown, and the pending broadcast delivers the
        // playlist.
        if (!Radio75031_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio75031_track_types, R.array.Radio75031_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
            } else {
                this.playlist = new PlaylistExpander(this).setPath("Radio75031/radio_playlist_399342_260045_75031")
                        .addTracks(this, R.array.Radio75031_track_files, R.array.Radio75031_track_titles,
                                R.array.Radio75031_track_descriptions, R.array.Radio75031_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.refreshList(list);
            }
        } else {
            if (savedInstanceState == null) {
                // The chained assignment sets both flags to the same result.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio75031_track_types, R.array.Radio75031_track_files);
            }

            if (Radio75031_PlaylistManager.isExpanding(this)) {
                this.showRefreshing();
            }
        }

        // Hardware volume keys then change the music stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.contentLayout);
        ActivityLifecycleHelper.onCreate(this, contentLayout);
        ActivityTracker.track(this);
        WindowManager wm = (WindowManager) this.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Entries are added only for a valid playlist index, and their ids carry the raw row
        // position; onContextItemSelected adds listOffset itself.
        int trackIndex = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
            AudioItem item = this.playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (this.ringtoneAllowed && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog 2 shows track info in a view kept in trackInfoView for onPrepareDialog; dialog 3 is
     * an indeterminate progress dialog whose cancel listener deals with the running task; id 1 and
     * unknown ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        switch (id) {
            case 0:
                d = DialogFactory.create(this);
                break;
            case 1:
            default:
                d = super.onCreateDialog(id);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                d = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio75031ClickListener(this)).setOnCancelListener(new Radio75031CancelListener(this)).create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                d = pd;
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Radio75031CancelTaskListener(this));
                break;
        }

        return d;
    }

    /**
     * The share intent is built when the menu is created, so it describes the track playing at
     * that moment. The refresh item is captured for showRefreshing and a spinner request made
     * earlier is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        MenuItem actionMenuItem;
        ShareActionProvider provider;
        if (this.shareMenuEnabled) {
            actionMenuItem = menu.findItem(R.id.share);
            if (actionMenuItem != null) {
                provider = (ShareActionProvider) actionMenuItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(this.buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshing();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info task, drops the service reference and releases the background
     * image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImageView != null) {
            this.backgroundImageView.setImageDrawable(null);
            this.backgroundImageView.setBackgroundDrawable(null);
            this.backgroundImageView = null;
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored; any other row click plays that track.
        int trackIndex = position + this.listOffset;
        if (trackIndex >= 0) {
            this.playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items do not mark the item handled, so they also fall through to ActionBarHelper
     * and the superclass; the repeat items count as handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }

                isHandled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so refreshList can restore it when the
                // expanded playlist arrives.
                this.saveListPosition();
                this.expandPlaylist();
                isHandled = true;
                break;
            case R.id.share:
                this.startActivity(this.buildShareIntent());
                isHandled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
            case R.id.goto_current_track:

                // This item always reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isHandled = true;
                break;
            default:
                break;
        }

        if (!isHandled) {
            isHandled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!isHandled) {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause so refreshList can restore it later.
        this.saveListPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set, so the fields must be ready and
            // the flag set before dialog 2 is shown.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }

            TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    titleText.setText(this.trackInfoTitle);
                } else {
                    titleText.setText(this.getString(R.string.track_has_no_title));
                }
            }

            // Each section's heading, divider and text are shown or hidden together, depending on
            // whether its text is non-empty.
            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }

                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }

                if (artistText != null) {
                    artistText.setText(this.trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }

                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }

                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }

                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }

                if (albumText != null) {
                    albumText.setText(this.trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }

                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }

                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }

                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }

                if (yearText != null) {
                    yearText.setText(this.trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.GONE);
                }

                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }

                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }

                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }

                if (shoutcastText != null) {
                    shoutcastText.setText(this.trackInfoShoutcast);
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

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }

                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }

                if (descriptionText != null) {
                    descriptionText.setText(this.trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The scroll restore is posted so it runs after layout has measured the new
                    // text.
                    ScrollView sv = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (sv != null) {
                        sv.post(new Radio75031ScrollRunnable(this, sv));
                    }
                }
            } else {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.GONE);
                }

                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }

                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                // Live streams fetch server statistics only when the uri differs from
                // lastTrackInfoHtml; otherwise empty stream info is posted at once, so the dialog
                // shows only the item's own title and description.
                if (item.getType().isLiveStream()) {
                    if (this.hasNewTrackHtml(item.getUri())) {
                        this.pendingTrackInfoItem = item;
                        Radio75031StreamListener listener = new Radio75031StreamListener(this, item);
                        MetadataTask mt = new MetadataTask(listener);
                        this.trackInfoTask = mt;
                        mt.execute(new String[]{item.getUri()});
                    } else {
                        StreamInfo info = StreamInfo.empty();
                        this.postTrackInfo(item, info);
                    }
                } else {
                    this.pendingTrackInfoItem = item;
                    Radio75031InfoCallback cb = new Radio75031InfoCallback(this, item);
                    // Asset items are opened from the app assets, prefixed by the playlist folder
                    // when there is one, e.g. folder "audio" and uri "a.mp3" give "audio/a.mp3".
                    // An IOException clears the task and pending item and posts a reset to the
                    // main thread.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(cb);
                        this.trackInfoTask = task;

                        try {
                            String assetPath = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }

                            AssetFileDescriptor afd = this.getAssets().openFd(assetPath);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new Radio75031ResetRunnable(this, item));
                            }
                        }
                    } else {
                        // Other items load their metadata from the uri in a background task.
                        MetadataLoadTask loadTask = new MetadataLoadTask(cb);
                        this.trackInfoTask = loadTask;
                        loadTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.uiHandler != null) {
                // With no pending item a toast runnable is posted instead of starting a fetch.
                this.uiHandler.post(new Radio75031ToastRunnable(this));
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean os = super.onPrepareOptionsMenu(menu);
        return os;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the stored manager status decides: EXPANDED expands again,
        // SAVED reloads with a one-day maximum age, and other statuses do nothing.
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio75031_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.savedListState != null) {
            // The saved list state is applied once and then dropped, so a later resume doesn't
            // jump back.
            this.getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the reads in onCreate and onRestoreInstanceState; the dialog scroll
        // offset is refreshed only while the info dialog is showing.
        super.onSaveInstanceState(outState);
        this.savedListState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.savedListState);
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", this.lastTrackInfoHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
        this.sourceType = PodcastPreferences.getPlaybackMode(this);
        // Binds at most once per start: the two flags guard against a binding that is done or
        // pending.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        IntentFilter filter;
        // Each receiver is registered only when its field is null, and onStop unregisters and
        // nulls it, so each start and stop pair registers each receiver exactly once.
        if (this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio75031$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio75031$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75031.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio75031$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // Brings title, time and buttons up to date; it does nothing unless the service is on this
        // playlist.
        this.updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (this.playlistExpandable && !Radio75031_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.expandTask != null) {
            this.expandTask.cancel(true);
            this.expandTask = null;
        }

        if (this.timeBlink != null) {
            this.timeBlink.stop();
        }

        // Unbinding also runs when only a bind was requested, matching the bindService call made
        // for it, and both flags are reset so the next onStart binds again.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Cached views are dropped so the next start looks them up again; a null trackTitleView
        // also makes updateNowPlaying refresh the title from the service.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshing();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
