/*
 * Shows a radio playlist in a list screen and controls playback through a bound AudioService.
 * onStart binds the service and registers receivers for audio, ringtone and playlist-manager
 * broadcasts; those receivers call back into members such as setTrackTitle, refreshPlaybackUi and
 * setupListAdapter. onStop saves, unbinds and unregisters. The playlist field is handed to the
 * service through setPlaylist and refresh before play requests. It reaches
 * Radio75019_PlaylistManager through that class's static current playlist before load, expand and
 * save requests. Track info is fetched when dialog 3 is prepared and shown in dialog 2.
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
 * A list activity that shows the radio playlist and controls playback through
 * {@link AudioService}.
 */

public class Radio75019 extends SherlockListActivity implements
        View.OnClickListener {

    /**
     * Static, so every instance shares it; onCreate resolves it with the "classic" key when it
     * sets up the action bar.
     */
    private static ThemeHelper sActionBarTheme = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper, and the share text uses
     * it to get the action-bar title for its fallback.
     */
    int themeStyle = -1;

    /**
     * Compared with a live stream's URI by isNewHtml before dialog 3 starts a metadata task, and
     * kept across recreation under the "LastBad7Html" key. It is volatile so a write made on
     * another thread is seen here.
     */
    volatile String lastHtml;
    /**
     * Holds the list view's saved state between onRestoreInstanceState and the next onResume,
     * which applies it once and clears it.
     */
    private Parcelable listState;
    /**
     * The playlist this screen shows. The playlist-manager receiver replaces it after each load or
     * expand, and methods here treat null as having no playlist yet.
     */
    Playlist playlist;
    BackgroundTask playlistLoader;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    /**
     * A single Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queuing another.
     */
    private Toast toast = null;

    /**
     * Null until the service connection supplies it and again after onDestroy. Methods here check
     * it for null, or call isPlayingThisPlaylist, before use.
     */
    AudioService audioService;
    private Radio75019$AudioServiceReceiver audioServiceReceiver;
    /**
     * Optional; the context-menu cache actions fall back to starting AudioCacheService by intent
     * when this is null.
     */
    AudioCacheService audioCacheService;

    /**
     * serviceBound and bindRequested together keep binding from happening twice and tell onStop
     * whether to unbind. showingTrackInfo makes onPrepareDialog fill dialog 2 and makes onCreate
     * load the saved playlist with a maximum age of 0.
     */
    boolean serviceBound = false, serviceReady, showingTrackInfo;
    TextView currentTimeView;

    /**
     * Set as soon as bindService is called, before the connection reports back, so a repeated
     * onStart does not bind again; onStop clears it.
     */
    private boolean bindRequested = false;
    /**
     * Each flag enables one context-menu action: the ringtone, notification and alarm items are
     * off and per-track sharing is on. shareActionEnabled keeps or removes the action-bar share
     * item in onCreateOptionsMenu.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    boolean blinkVisible = false;
    private View trackInfoView;

    /**
     * Created with the activity, so runnables that postTrackInfo and onPrepareDialog post to it
     * run on the thread that created it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;
    private Radio75019$SetRingtoneReceiver setRingtoneReceiver;
    private Radio75019$PlaylistManagerReceiver playlistManagerReceiver;
    private TrackInfoTask trackInfoTask;
    /**
     * Both connections are created with the activity; onStart and playTrack bind audioConnection,
     * and onStop unbinds it.
     */
    private ServiceConnection audioConnection = new AudioConnection(this);

    private ServiceConnection cacheConnection = new CacheConnection(this);

    /**
     * Started and stopped only through startProgressTimer and stopProgressTimer, which the state
     * receiver calls on each playback state change.
     */
    PositionPoller timeTicker = new PositionPoller(new TickerCallback(this));

    /**
     * Posted once, 1000 ms ahead, by refreshPlaybackUi when the service is playing.
     */
    Runnable progressRunnable = new PositionUpdater(this);

    /**
     * True from onRetainNonConfigurationInstance until the following onPause.
     */
    private boolean retainingConfig;

    /**
     * Looked up lazily by resetSeekBar and dropped in onStop, so the receivers check it for null.
     */
    SeekBar seekBar;
    /**
     * Decides in onCreate whether the playlist goes through the playlist manager service or is
     * built directly from resource arrays. onStop saves and onRestart reloads only when it is
     * true.
     */
    private boolean playlistExpandable;

    /**
     * True only for a start with no saved state. The first setupListAdapter call that finds both a
     * playlist and a bound service may start track 0, then clears it.
     */
    boolean needsPlaybackSync;

    /**
     * Values behind track info dialog 2. applyTrackInfo fills them, onPrepareDialog reads them,
     * and they are carried across recreation by onSaveInstanceState and onCreate.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose info is being fetched. Context group 6 sets it before showDialog(3), and it
     * is cleared when a result is posted. A non-null value restored in onCreate marks an
     * interrupted fetch.
     */
    AudioItem gettingTrackItem;
    /**
     * The running metadata task for dialog 3; onDestroy cancels it.
     */
    BackgroundTask infoLoadTask;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. Receivers
     * compare it with the no_track string, and it is saved under "StatusText".
     */
    String statusText;
    /**
     * Added to list positions to turn them into playlist indexes in item clicks and context menus.
     */
    private int playlistOffset;
    /**
     * Keeps the refresh item in the options menu; onCreate sets it when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show the refresh spinner made before the menu item existed.
     * onCreateOptionsMenu replays it, and it survives recreation.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;

    /**
     * Fixed options of this screen: the elapsed time is shown, and the service gets the playlist
     * with repeat off.
     */
    static boolean showsElapsedTime() {
        return true;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Builds the listening_to text for one item. With a title, the non-empty artist, album and
     * year follow in parentheses, comma-separated in that order, then the URI if the item allows
     * sharing it. For example, title "Song", artist "A", year "1999", no album and no shareable
     * URI give "Song (A, 1999)". Without a title the URI alone is used, or an empty string when
     * that is empty too. A null item puts an empty argument into the format.
     */
    private String buildNowPlayingText(AudioItem item) {

        String text = "";
        if (item != null) {

            text = item.getTitle();
            if (text != null  &&  text.length() > 0) {

                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArt = artist != null  &&  artist.length() > 0;
                boolean hasAlb = album != null  &&  album.length() > 0;
                boolean hasYear = year != null  &&  year.length() > 0;
                if (hasArt  ||  hasAlb  ||  hasYear) {
                    text += " (";
                    if (hasArt) {
                        text += artist;
                        if (hasAlb) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasAlb) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (item.isUriShareable()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
            else {
                String shoutcastNotice = item.getUri();
                if (shoutcastNotice != null  &&  shoutcastNotice.length() > 0) {
                    text = item.getUri();
                }
                else {
                    text = "";
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks SetRingtoneService to install the item at index as a ringtone, notification or alarm
     * sound, passing the item, the playlist folder and the RingtoneManager type; the outcome
     * arrives as a broadcast to SetRingtoneReceiver. It shows a toast instead when external
     * storage is not mounted, there is no playlist, the index is invalid or the item is a live
     * stream.
     */
    private void setAsSound(int index, int type) {

        String ringtoneTypeName;
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {

            if (playlist != null) {

                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {

                    if (item.getType().isLiveStream()) {

                        // ringtoneTypeName throws IllegalArgumentException for any type other than
                        // the three RingtoneManager constants the context menu passes.
                        ringtoneTypeName = ringtoneTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Notification and alarm sounds are allowed on any device; the ringtone
                        // type needs a device whose TelephonyManager reports a phone type.
                        if (isNotWifiOnly()  ||  type != RingtoneManager.TYPE_RINGTONE) {

                            Intent service = new Intent(this, SetRingtoneService.class);
                            service.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", item);
                            service.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            service.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(service);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            ringtoneTypeName = ringtoneTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the playlist manager's LOAD action for Radio75019_playlist.json with maxAgeMillis as
     * an extra. The outcome comes back to the playlist-manager receiver as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which leads to expandPlaylist. Callers pass 0 when track info was
     * showing or being fetched, otherwise 86400000 ms, that is 24 hours.
     */
    private void loadPlaylist(long maxAgeMillis) {

        Intent service = new Intent("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.action.LOAD", null, this, Radio75019_PlaylistManager.class);
        service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75019_playlist.json");
        service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(service);
    }

    /**
     * Shows the playlist in lv. The first call creates a PlaylistAdapter with the radio row
     * layout, and later calls give the existing adapter the current playlist. It then restores the
     * scroll position saved by saveListState and, once after a fresh start, may begin playback. A
     * null lv does nothing.
     */
    void setupListAdapter(ListView lv) {

        if (lv != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio75019));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop default to 0, so with nothing saved the list opens at the
            // first row.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Playback starts at track 0 when the service is idle, or when it is stopped on a
            // different playlist; in any other state the service is left alone. The flag is then
            // cleared, so this runs at most once per fresh start. It stays set while the service
            // is not yet bound or the playlist is missing.
            if (needsPlaybackSync  &&  playlist != null  &&  audioService != null) {

                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isSamePlaylist = playlist.matches(servicePlaylist);
                boolean isPlaying = audioService.isIdle()  ||  (audioService.isStopped()  &&  !isSamePlaylist);
                if (isPlaying) {
                    playTrack(0);
                }

                needsPlaybackSync = false;
            }
        }
    }

    /**
     * Takes a fetched result. It first clears the running-task and item markers, so
     * onSaveInstanceState no longer records a fetch, then posts BackgroundTrackLoadRunnable with
     * the item and info to the handler's thread.
     */
    void postTrackInfo(AudioItem item, StreamInfo info) {

        infoLoadTask = null;
        gettingTrackItem = null;
        if (handler != null) {
            handler.post(new BackgroundTrackLoadRunnable(this, item, info));
        }
    }

    /**
     * Fills the track info fields from the item and, when present, the
     * stream's server statistics.
     */
    void applyTrackInfo(AudioItem item, StreamInfo info) {

        // The check against StreamInfo.empty() compares identity, so that instance counts as
        // having no server info, just as null does.
        if (info != null  &&  info != StreamInfo.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty song title from the server is appended after a blank line: title
            // "Station" and song "Tune" give "Station", two line separators, then "Tune".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // Status 0 reads as offline and any other value as online; the listener counts and
            // bitrate follow on separate lines.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared for every item passed through here, so
        // onPrepareDialog hides those rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies mode to this screen's playlist and to the service's playlist, which may be a
     * different list. It then stores the mode's name under PLAYLIST_MODE in the shared
     * AudioActivity preferences; commit writes synchronously. A null or empty message shows no
     * toast, which is how the options-menu shuffle items call it.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null  &&  message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Follows the same pattern for repeat: the service, the local playlist and the REPEAT_MODE
     * preference are all updated, and a toast appears only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null  &&  message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows exactly one of the play and pause buttons: pause only when isPlaying is true and the
     * service is playing this playlist, play otherwise. Buttons are looked up on first use and
     * skipped while they are not found.
     */
    void updatePlayPauseButtons(boolean isPlaying) {

        boolean show = isPlaying  &&  isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, uri is non-empty and a file exists at the path
     * the cache service gives for uri.
     */
    boolean isCached(String uri) {
        return audioCacheService != null  &&  uri != null  &&  uri.length() > 0
                &&  new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * A null html is never new; any other string unequal to lastHtml counts as new, including when
     * lastHtml is null.
     */
    boolean isNewHtml(String html) {
        return html != null  &&  !html.equals(lastHtml);
    }

    /**
     * Null or empty messages are ignored. The Toast is created once with empty text, and its text
     * is replaced for each message.
     */
    void showToast(String message) {

        if (message != null  &&  message.length() > 0) {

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
     * Makes index the current track, pushes the playlist to the service and starts the service
     * with its play action and TRACK_INDEX. If the service is not bound yet, it also binds with
     * the same intent; otherwise it refreshes the UI at once. Without a bound service or an item
     * at index, only the playlist's current index changes.
     */
    void playTrack(int index) {

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item is looked up through the list adapter, so setupListAdapter must have run first.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null  &&  audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent audioIntent = new Intent(audioService.getPlayAction(), null, Radio75019.this, audioService.getClass());
            audioIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", index);
            startService(audioIntent);
            // Dropping the cached title view makes refreshPlaybackUi look the view up again and
            // write the service's now-playing text, since it sets the title only when this field
            // is null.
            trackTitleView = null;
            // Binding here also sets bindRequested, so onStart will not bind again and onStop will
            // unbind.
            if (!serviceBound) {
                bindRequested = true;
                bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the service, keeping the service's
     * current track selected when it belongs to that playlist.
     */
    void syncWithService(Playlist newPlaylist) {

        // Does nothing without a bound service or a new playlist.
        if (audioService != null  &&  newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.getEmpty();
                // The playlist-manager receiver assigns the new list to playlist before calling,
                // so this compares the service's list with the new one; equal lists skip the index
                // search.
                if (!serviceList.equals(playlist)) {
                    if (!serviceList.matches(newPlaylist)) {
                        // A service holding an unrelated playlist keeps it, and the new list is
                        // not handed over.
                        return;
                    }
                    int index = serviceList.getCurrentIndex();
                    // The service's index is trusted only when it is set and points at the item
                    // the service is playing. Otherwise the current item is searched in the new
                    // list, first as an object, then by URI; the result is -1 when nothing is
                    // playing or nothing is found.
                    if (index == -1  ||  !java.util.Objects.equals(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's own current index in
                    // place.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // A service with no playlist gets the new list as well.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings for toasts; any other type
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {

        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }

    /**
     * The time view is looked up on first use, and calls do nothing until it is found;
     * startProgressTimer also waits for this view.
     */
    void setTimeText(String time) {

        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view is missing, so receivers and the saved state still
     * see the latest title.
     */
    final void setTrackTitle(String title) {

        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist with PlaylistExpander, without adding tracks, using the radio path, the
     * current order, repeat off and this class as owner. It publishes that playlist as the
     * manager's current one and starts the EXPAND action with the resource array ids and file
     * name, asking for a save afterwards. The spinner stays until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status arrives. If the builder returns null, a toast appears and the list is
     * rebound to the existing playlist.
     */
    final void expandPlaylist() {

        Context appContext = getApplicationContext();

        Intent service = new Intent("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.action.EXPAND", null, appContext, Radio75019_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);

        Playlist builtPlaylist = expander.setPath("Radio75019/radio_playlist_399342_260045_75019")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass()
                        .getName())
                .build();

        if (builtPlaylist != null) {

            // Set before the service starts, because the request carries only resource ids and a
            // file name, not the playlist.
            Radio75019_PlaylistManager.setCurrentPlaylist(builtPlaylist);

            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", R.array.Radio75019_track_files);
            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio75019_track_titles);
            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio75019_track_descriptions);
            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio75019_track_types);
            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75019_playlist.json");
            service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(service);

            showProgressIndicator();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListAdapter(getListView());
        }
    }

    /**
     * Returns the playlist order: the playlist's, else the service's, else sequential.
     */
    final PlaylistMode getPlaylistOrder() {

        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset, 0 when no row is laid out, under listIndex
     * and listTop in this activity's preferences for setupListAdapter. It also stores the
     * playlist's player state and current index.
     */
    private void saveListState() {

        int index = getListView().getFirstVisiblePosition();
        View row = getListView().getChildAt(0);
        int top = row == null ? 0 : row.getTop();

        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service is unbound or there is no playlist; otherwise Playlist.matches
     * decides against the service's list.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null  &&  playlist != null  &&  playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Needs currentTimeView, which setTimeText looks up; before that lookup the timer stays off.
     */
    void startProgressTimer() {

        if (timeTicker != null  &&  currentTimeView != null) {
            timeTicker.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when TelephonyManager is unavailable or reports any phone type other than
     * PHONE_TYPE_NONE, so only devices without a phone radio get false.
     */
    private boolean isNotWifiOnly() {

        boolean wifiAny = true;

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            wifiAny = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return wifiAny;
    }

    /**
     * Builds a text/plain ACTION_SEND intent. When the service has a track, the text is its
     * now-playing text, skipped if it equals the no_track string, plus the current item's
     * shareable URI. Otherwise it is buildNowPlayingText on the playlist's current item. If the
     * text is still empty, the listening_to format is used around the action-bar title.
     */
    private Intent createShareIntent() {

        String shareText = "";

        if (audioService != null  &&  audioService.hasCurrentTrack()) {

            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null  &&  trackTitle.length() > 0  &&  !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }

            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null  &&  currentItem.isUriShareable()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += currentItem.getUri();
            }
        }
        else if (playlist != null  &&  playlist.getCurrentIndex() != -1) {
            shareText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            String themeTitle = ActionBarHelper.getTitle(this, themeStyle);
            shareText = getString(R.string.listening_to, themeTitle);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return shareIntent;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view when the menu exists; otherwise it
     * sets progressPending so onCreateOptionsMenu shows the spinner once the item is found.
     */
    private void showProgressIndicator() {

        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Zeroes the seek bar, which is looked up on first use, and resets the time text to 0:00.
     */
    void resetSeekBar() {

        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Also clears progressPending, so a menu created later does not bring the spinner back.
     */
    final void hideProgressIndicator() {

        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Updates the title, time and buttons from the service, but only while it is playing this
     * playlist. The title is copied only when the title view is not cached, as after playTrack or
     * onStop. A position of -1, or no current track, shows 0:00. While the service is playing,
     * progressRunnable is posted to run in 1000 ms.
     */
    final void refreshPlaybackUi() {

        if (audioService != null  &&  isPlayingThisPlaylist()) {

            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPos = audioService.getPosition();
                if (seekPos != -1) {
                    setTimeText(TimeFormatter.format(seekPos));
                }
                else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes this screen's playlist as the manager's current one before starting SAVE for
     * Radio75019_playlist.json, since the intent carries only the file name.
     */
    final void savePlaylist() {

        Intent service = new Intent("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.action.SAVE", null, this, Radio75019_PlaylistManager.class);
        service.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75019_playlist.json");
        Radio75019_PlaylistManager.setCurrentPlaylist(playlist);
        startService(service);
    }

    void stopProgressTimer() {

        if (timeTicker != null) {
            timeTicker.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when the Back button is pressed, either on screen or with the real
     * hardware button.
     */
    @Override
    public void onBackPressed() {

        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * A simple handler for the button click events.
     */

    @Override
    public void onClick(View view) {
        if (view != null) {

            int vid = view.getId();

            // Play sends the playlist to the service again and starts its current index, or 0
            // without a playlist. Unlike playTrack it neither binds nor reads the adapter, so it
            // does nothing until the service is bound.
            if (vid == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, Radio75019.this, audioService.getClass());
                    int index = (playlist != null ? playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", index);
                    audioIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
                    startService(audioIntent);
                }
            }
            else if (vid == R.id.pause) {
                // Pause and stop go straight to the service whenever it is bound, whichever
                // playlist it plays.
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (vid == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (vid == R.id.prev) {
                // When the service is playing this playlist, previous and next go to the service;
                // otherwise only the local current index moves and the rows are redrawn.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (vid == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (vid == R.id.indicator_shuffle_box) {
                // Toggles with a confirming toast: SEQUENTIAL switches to SHUFFLE, and any other
                // order switches to SEQUENTIAL.
                if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (vid == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the cycle
                // starts from OFF.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called when a context menu item is selected.
     */

        @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        // Item ids are the adapter positions set in onCreateContextMenu. An id of -1 goes to the
        // superclass; otherwise playlistOffset turns the position into a playlist index.
        int info = item.getItemId();
        if (info != -1) {

            info += playlistOffset;

            // onCreateContextMenu adds groups 1 to 4 and 6, and groups 1 to 4 check their enable
            // flag again here. Each matched group returns true, and unmatched groups go to the
            // superclass.
            switch (item.getGroupId()) {

                case 1: {
                    if (ringtoneMenuEnabled) {
                        setAsSound(info, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationMenuEnabled) {
                        setAsSound(info, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmMenuEnabled) {
                        setAsSound(info, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    if (shareMenuEnabled) {

                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(info);
                            if (audioItem != null) {

                                String trackTitle = buildNowPlayingText(audioItem);
                                if (trackTitle.length() == 0) {
                                    trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(info);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // Stores the item for onPrepareDialog, which starts the fetch when
                            // dialog 3 is shown.
                            gettingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(info);
                        // Downloads only downloadable, non-live items. The bound cache service is
                        // used directly; otherwise the DOWNLOAD action starts the cache service
                        // with the URI and an AUTOPLAY flag, true here and false in group 12.
                        if (audioItem != null  &&  audioItem.isDownloadable()  &&  !audioItem.getType().isLiveStream()) {

                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent service = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", audioItem.getUri());
                                service.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", true);
                                startService(service);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(info);
                        if (audioItem != null  &&  audioItem.isDownloadable()  &&  !audioItem.getType().isLiveStream()) {

                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent service = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", audioItem.getUri());
                                service.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
                                startService(service);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    if (playlist != null) {
                        // Cancelling needs the bound cache service; without it nothing happens.
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(info);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                }
                case 14: {
                    // Groups 14 and 15 both play the item at info.
                    playTrack(info);
                    break;
                }
                case 15: {
                    playTrack(info);
                    break;
                }
                case 16: {
                    // Pause in group 16 and stop in group 17 reach the service only when it is
                    // playing this playlist and info is a valid index.
                    if (audioService != null  &&  playlist != null) {
                        boolean isCurrent = playlist.matches(audioService.getPlaylist());
                        boolean isPlayable = isCurrent && playlist.isValidIndex(info);
                        if (isPlayable) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null  &&  playlist != null) {
                        boolean isCurrent = playlist.matches(audioService.getPlaylist());
                        boolean isPlayable = isCurrent && playlist.isValidIndex(info);
                        if (isPlayable) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }
                case 18: {
                    if (audioService != null  &&  playlist != null) {
                        boolean refreshList;
                        boolean isCurrent = playlist.matches(audioService.getPlaylist());
                        boolean isPlayable = isCurrent && playlist.isValidIndex(info);
                        // When the service plays this playlist, its player is released and the
                        // item's cached progress is reset to 0. Otherwise only the progress is
                        // reset, and only if the cache service is bound. The rows are redrawn
                        // whenever a reset happened.
                        if (isPlayable) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.release();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(info), 0);
                            }
                            refreshList = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(info), 0);
                            refreshList = true;
                        }
                        else {
                            refreshList = false;
                        }

                        if (refreshList) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(info);
                        if (audioItem != null) {
                            // Deletes the cached file through the bound cache service, or by
                            // starting its DELETE action.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                            else {
                                Intent service = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", audioItem.getUri());
                                startService(service);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }

            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Called when the activity is first created. This is where we do all of our
     * initialization.
     */

        @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The control bar is inflated from a ViewStub. setInflatedId(-1), which is View.NO_ID,
        // leaves the inflated root with its own id, and a missing layout hides the stub.
        ViewStub svc = (ViewStub)findViewById(com.mivorio.dev260045.app399342.R.id.music_controls);
        if (svc != null) {

            svc.setLayoutResource(com.mivorio.dev260045.app399342.R.layout.radio_controls);
            svc.setInflatedId(-1);
            View inflated = svc.inflate();
            if (inflated == null) {
                svc.setVisibility(View.GONE);
            }
            else {
                TextView view = (TextView)inflated.findViewById(com.mivorio.dev260045.app399342.R.id.track_title);
                if (view != null) {
                    String valueStr = "#bebebe";
                    // A parse failure leaves the layout's default title color.
                    try {
                        int argb = ColorParser.parse(valueStr);
                        view.setTextColor(argb);
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(Radio75019.this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(Radio75019.this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(Radio75019.this);
        }

        // Resolved only once per instance.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, sActionBarTheme.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView lv = getListView();
        // The list's long-press menu is built by onCreateContextMenu.
        registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio75019_background_image);
        }

        // darkener
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // restored is true only when a track-info fetch was interrupted; together with
        // showingTrackInfo it forces a playlist load with a maximum age of 0.
        boolean restored = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                restored = true;
            }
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a start without saved state may auto-play in setupListAdapter.
        needsPlaybackSync = savedInstanceState == null;

        // When the manager is not already loading, an expandable playlist is loaded from the saved
        // file. Otherwise the playlist is built now from the four resource arrays and shown.
        if (!Radio75019_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio75019_track_types, R.array.Radio75019_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = showingTrackInfo  ||  restored  ?  0  :  86400000;
                loadPlaylist(maxAge);
            }
            else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setPath("Radio75019/radio_playlist_399342_260045_75019")
                        .addTracks(this, R.array.Radio75019_track_files, R.array.Radio75019_track_titles, R.array.Radio75019_track_descriptions, R.array.Radio75019_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                setupListAdapter(lv);
            }
        }
        else {
            // While the manager is loading, its broadcast will deliver the playlist. A fresh start
            // only recomputes the flags, and an expand in progress brings back the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio75019_track_types, R.array.Radio75019_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio75019_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActivityTracker.track(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a valid playlist index. Items use the adapter position as
     * their id, which onContextItemSelected turns back into an index, and the group id selects the
     * action. The track-info item appears only when the row has an item, and the ringtone item
     * only on devices with telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = adapterMenuInfo.position + playlistOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneMenuEnabled  &&  isNotWifiOnly()) {
                    menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationMenuEnabled) {
                    menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                    menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 shows track info, and its inflated view is kept
     * in trackInfoView for onPrepareDialog. Dialog 3 is a cancellable indeterminate progress shown
     * while info is fetched; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch (id) {

            case 0:
            {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2: {

                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoButtonListener(this))
                        .setOnCancelListener(new TrackInfoDismissListener(this));
                dialog = dialogBuilder.create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new InfoLoadCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, then the default one. The share item stays only when
     * shareActionEnabled, with a provider intent built now. The refresh item stays only when
     * needRefreshAction and is kept in refreshMenuItem so the spinner can replace it, replaying a
     * pending request.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionEnabled) {

            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {

                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {

            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the Activity is destroyed. Cancels a pending track info
     * request and releases the background image.
     */

        @Override
    protected void onDestroy() {

        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        gettingTrackItem = null;

        audioService = null;

        // Drawables are detached so the destroyed view no longer holds the loaded image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Called when one of the list items is clicked. Starts playing the track
     * at that position.
     * @param l The list view.
     * @param v The actual view that was clicked.
     * @param position The index of the view that was clicked.
     * @param id The internal ID of the clicked item (not used).
     */

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // A position maps to an index by adding playlistOffset; a negative result is ignored.
        int index = position + playlistOffset;

        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Called when one of the menu items is selected. Performs the appropriate
     * action.
     */

        @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items not handled here are offered to ActionBarHelper and then to the superclass. That
        // includes the shuffle items, which set the mode and then report false.
        boolean handled;
        switch (item.getItemId()) {

            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved before expanding, so the rebuilt adapter reopens at
                // the same row.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            // The repeat items count as handled only when a playlist exists.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                handled = true;
            }
            else {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {

        // The list position is saved on every pause.
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        saveListState();

        retainingConfig = false;
    }

    /**
     * For dialog 2, fills the views from the trackInfo fields when showingTrackInfo is set. For
     * dialog 3, starts fetching info for gettingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == 2) {

            if (showingTrackInfo) {
                if (trackInfoView != null) {

                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // Each section below shows its heading, rule and text when its value is
                        // non-empty, and hides all three otherwise.
                        if (trackInfoTitle != null  &&  trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        }
                        else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null  &&  trackInfoArtist.length() > 0) {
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
                    else {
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

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null  &&  trackInfoAlbum.length() > 0) {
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
                    else {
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

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null  &&  trackInfoYear.length() > 0) {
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
                    else {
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

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null  &&  trackInfoShoutcast.length() > 0) {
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
                    }
                    else {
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
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null  &&  trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                Runnable scrollRunnable = new TrackInfoScrollRunnable(this, scrollView);
                                // Posted so the scroll runs after the dialog's pending layout
                                // pass.
                                scrollView.post(scrollRunnable);
                            }

                        }
                    }
                    else {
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
                }
            }
        }
        else if (id == 3) {

            AudioItem item = gettingTrackItem;
            if (item != null) {

                // A live stream whose URI equals lastHtml gets empty info at once; a new URI
                // starts a MetadataTask whose listener receives the result.
                if (item.getType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {

                        gettingTrackItem = item;

                        StreamLoadListener callback = new StreamLoadListener(this, item);
                        MetadataTask task = new MetadataTask(callback);
                        infoLoadTask = task;
                        task.execute(item.getUri());
                    }
                    else {
                        postTrackInfo(item, StreamInfo.empty());
                    }
                }
                else {

                    gettingTrackItem = item;

                    MetadataReceiver callback = new MetadataReceiver(this, item);
                    // Assets are opened by file descriptor with the playlist folder prepended:
                    // folder "music" and URI "a.mp3" open "music/a.mp3". A null or empty folder
                    // uses the URI alone.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoLoadTask = task;
                        try {
                            String trackName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null  &&  !"".equals(folder)) {
                                trackName = folder + "/" + trackName;
                            }
                            task.execute(getAssets().openFd(trackName));
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            infoLoadTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new EmptyTrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else {
                        // Other items are read from their URI by MetadataLoadTask.
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoLoadTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else if (handler != null) {
                handler.post(new NoItemRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's last status decides the reload. EXPANDED expands
     * again, SAVED loads the saved file with a 24-hour maximum age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Radio75019_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {

        super.onRestoreInstanceState(state);

        // Applied to the list in onResume.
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

        // Marks that a configuration change is retaining this instance; onPause clears the mark.
        retainingConfig = true;
        Object retained = super.onRetainNonConfigurationInstance();
        return retained;
    }

    /**
     * Saves the keys onCreate reads back. The track-info scroll position is written only while
     * that dialog is shown, so onCreate falls back to 0 otherwise.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        AudioItem item = gettingTrackItem;
        if (item != null) {
            outState.putParcelable("GettingTrackInfo", item);
        }

        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {

                    trackInfoScrollY = sv.getScrollY();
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
        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

        sourceType = PodcastPreferences.getPlaybackMode(this);

        // Binds once per start; the START intent carries PLAYER_TYPE 3.
        if (!serviceBound) {
            if (!bindRequested) {

                bindRequested = true;
                Intent intent = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }

        // Each receiver is created and registered only when absent. onStop unregisters and nulls
        // all three, so each start registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Radio75019$AudioServiceReceiver r = audioServiceReceiver = new Radio75019$AudioServiceReceiver(this);
            if (r != null) {
                registerReceiver(r, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Radio75019$SetRingtoneReceiver r = setRingtoneReceiver = new Radio75019$SetRingtoneReceiver(this);
            if (r != null) {
                registerReceiver(r, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Radio75019$PlaylistManagerReceiver r = playlistManagerReceiver = new Radio75019$PlaylistManagerReceiver(this);
            if (r != null) {
                registerReceiver(r, filter);
            }
        }

        // Updates the title, time and buttons from the service if it is already bound.
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, and cancels
     * trackInfoTask. It then unbinds, unregisters all three receivers and drops the cached views
     * so they are looked up again after the next start.
     */
    @Override
    protected void onStop() {

        super.onStop();

        if (playlistExpandable) {
            if (!Radio75019_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinds even if the connection never reported back, since bindService was already
        // called.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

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

        // Cleared so refreshPlaybackUi writes the title again on the next start.
        trackTitleView = null;
        seekBar = null;

        // Removes the spinner and any pending request for it.
        hideProgressIndicator();

        ActivityLifecycleHelper.onStop(this);

    }

    @Override
    protected void onUserLeaveHint() {

    }
}
