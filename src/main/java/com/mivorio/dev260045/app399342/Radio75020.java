/*
 * Activity that lists a bundled radio playlist with a small player bar and drives AudioService
 * through start intents, while broadcast receivers feed the service's state back into the views.
 * On create the playlist is either built straight from resource arrays or, when expandable,
 * requested from Radio75020_PlaylistManager, whose broadcasts later install it through
 * syncServicePlaylist and refreshListAdapter. onStart binds the service and registers three
 * receivers; onStop unbinds and unregisters them. Row context menus handle ringtones, sharing,
 * caching and track info, which background tasks gather when dialog 3 is prepared and dialog 2
 * displays. Shuffle and repeat modes are kept on the shown playlist, the service and shared
 * preferences.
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
import android.widget.ListAdapter;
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

public class Radio75020 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Shared by every instance; resolves the action bar style applied in onCreate.
   */
  private static ThemeHelper sThemeHelper = new ThemeHelper();
  private static boolean sEnabled = true;

  /**
   * audioConnection is the connection used for every bind and unbind of the audio service in this
   * class.
   */
  private ServiceConnection audioConnection = new AudioServiceConnector(this);
  private ServiceConnection cacheConnection = new CacheServiceConnector(this);
  /**
   * Created and registered in onStart, unregistered and nulled in onStop; the null checks there
   * keep a repeated onStart from registering a receiver twice.
   */
  private Radio75020$AudioServiceReceiver audioReceiver;
  private Radio75020$SetRingtoneReceiver ringtoneReceiver;
  private Radio75020$PlaylistManagerReceiver playlistReceiver;
  // Theme
  int themeId = -1;
  // Player type
  private PlaybackMode playerType = PlaybackMode.STREAM;
  // Toast
  private Toast toast = null;
  // Services
  AudioService audioService;
  AudioCacheService cacheService;
  // Service status
  boolean serviceBound = false;
  private boolean bindPending = false;
  boolean serviceConnected;
  // Features
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  /**
   * Decides between loading the playlist through the manager and building it locally; saved across
   * recreation so a rebuilt activity keeps the same path.
   */
  private boolean playlistExpandable;
  private boolean hasShareAction = false;
  // Playlist
  private int playlistOffset;
  /**
   * The list shown on screen. It may be a different object from the service's playlist, and
   * matches() between them decides whether service broadcasts and controls apply.
   */
  Playlist playlist;
  BackgroundTask pendingOperation;
  // List adapter
  private Parcelable listState;
  /**
   * True only on a fresh create; refreshListAdapter uses it once to autostart track 0, then clears
   * it.
   */
  boolean initialLoad;
  // Small player
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  TextView timeView;
  SeekBar seekBar;
  private TextView titleView;
  String statusText;
  /**
   * Created with the activity on the main thread, so posted runnables run there; background info
   * tasks report through it.
   */
  private final Handler uiHandler = new Handler();
  /**
   * Polls the playback position while playing; the audio receiver starts and stops it on state
   * changes.
   */
  PositionPoller timeTicker = new PositionPoller(new Radio75020TickerCallback(this));
  Runnable progressRunnable = new Radio75020$ProgressRunnable(this);
  // Action bar
  private MenuItem refreshMenuItem;
  /**
   * Remembers a progress request made before the menu existed; saved across recreation.
   */
  private boolean progressPending;
  private boolean needRefreshAction;
  // Track info
  boolean showingTrackInfo;
  /**
   * The track whose info is being fetched. Dialog 3 reads it, postTrackInfo clears it, and it is
   * saved so a recreated activity knows a fetch was under way.
   */
  AudioItem pendingItem;
  /*package*/volatile String lastBad7Html;
  /**
   * Track info dialog contents, filled by setTrackInfo and saved in onSaveInstanceState so the
   * dialog can be refilled after recreation.
   */
  String infoTitle;
  String infoAlbum;
  String infoArtist;
  String infoYear;
  String infoShoutcast;
  String infoDescription;
  int trackInfoScrollY;
  /**
   * The running info task; cancelled in onDestroy and cleared when results are posted or an asset
   * cannot be opened.
   */
  BackgroundTask loadTask;
  private View trackInfoView;
  /**
   * Cancelled and cleared in onStop.
   */
  private Radio75020CacheRefreshTask trackInfoTask;
  // Settings
  boolean blinkVisible = false;
  // Set while the activity is retained across a configuration change
  private boolean retainingInstance;
  /**
   * Display rotation captured at the end of onCreate.
   */
  private int lastRotation = -1;

  /**
   * Creates the playlist adapter on the first call and otherwise points the existing one at the
   * current playlist, then restores the scroll saved by savePlaybackState under listIndex and
   * listTop, 0 and 0 when absent. A null list does nothing.
   */
  void refreshListAdapter(ListView list) {
    if (list != null) {
      ListAdapter adapter = getListAdapter();
      if (adapter == null) {
        PlaylistAdapter to = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio75020);
        setListAdapter(to);
      } else {
        PlaylistAdapter dta;
        if ((dta = (PlaylistAdapter)adapter) != null) {
          dta.setPlaylist(playlist);
        }
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // On first load only, start track 0 when the service is just starting, or when it is stopped
      // on a different playlist.
      if (initialLoad && playlist != null && audioService != null) {
        // Example: a service stopped on another playlist gives sameAs false and track 0 starts; a
        // service stopped on this same list, or one still playing, is left alone.
        boolean sameAs = playlist.matches(audioService.getPlaylist());
        if (audioService.isIdle() || (audioService.isStopped() && !sameAs)) {
          // Play the first track
          playTrack(0);
        }
        // Cleared only inside the check, so if the service or playlist was still null on first
        // load the autostart is tried again on the next call.
        initialLoad = false;
      }
    }
  }

  /**
   * Marks index as current, hands the playlist to the service and sends a play intent carrying the
   * track index. If the service is not bound yet the same intent is used to bind; otherwise the
   * player bar is refreshed directly.
   */
  private void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    ListAdapter adapter = getListAdapter();
    // Requires an adapter already set and index within its rows, since the item is read through
    // the adapter.
    AudioItem item = (AudioItem)adapter.getItem(index);
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoPlay(false);
        // Start playback at selected track
        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        playIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", index);
        // startService keeps the service running beyond any binding; the same intent doubles as
        // the bind intent below.
        startService(playIntent);
        // Dropping the cached title view makes refreshPlaybackUi, or the bind path, reload the
        // title from the service.
        titleView = null;
        if (!serviceBound) {
          bindPending = true;
          bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
          refreshPlaybackUi();
        }
      }
    }
  }

  /**
   * Builds "title (album, artist, year)" from the non-empty parts only, appends the URI when the
   * item is shareable, and wraps the text in the listening_to string. Example: title Song with
   * artist Band and no album or year gives "Song (Band)". An item without a title uses its URI
   * alone; a null item gives an empty argument.
   */
  private String getNowPlayingText(AudioItem item) {
    String text = "";
    String trackText = "";
    String trackTitle = null;
    String trackAlbum = null;
    String trackArtist = null;
    String trackYear = null;
    boolean addAlbum = false;
    boolean addArtist = false;
    boolean addYear = false;

    if (item != null) {
      trackTitle = item.getTitle();
      if (trackTitle != null && trackTitle.length() > 0) {
        trackAlbum = item.getAlbum();
        trackArtist = item.getArtist();
        trackYear = item.getYear();
        addAlbum = trackAlbum != null && trackAlbum.length() > 0;
        addArtist = trackArtist != null && trackArtist.length() > 0;
        addYear = trackYear != null && trackYear.length() > 0;
        if (addAlbum || addArtist || addYear) {
          trackText = trackTitle + " (";
          if (addAlbum) {
            if (addArtist && addYear) {
              trackText += trackAlbum + ", " + trackArtist + ", " + trackYear;
            } else if (addArtist) {
              trackText += trackAlbum + ", " + trackArtist;
            } else if (addYear) {
              trackText += trackAlbum + ", " + trackYear;
            } else {
              trackText += trackAlbum;
            }
          } else if (addArtist) {
            if (addYear) {
              trackText += trackArtist + ", " + trackYear;
            } else {
              trackText += trackArtist;
            }
          } else if (addYear) {
            trackText += trackYear;
          }
          trackText += ")";
        } else {
          trackText = trackTitle;
        }
        // Shareable URIs follow the title after a single space; a titleless item never reaches
        // this, showing its URI once through the else branch.
        if (item.isUriShareable()) {
          if (trackText.length() > 0) {
            trackText += " ";
          }
          trackText += item.getUri();
        }
        text = trackText;
      } else {
        String trackUri = item.getUri();
        if (trackUri != null && trackUri.length() > 0) {
          text = item.getUri();
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Shows exactly one of play or pause. A playing request counts only while the service plays this
   * activity's playlist, so playback of another list shows the play button. Views are looked up
   * lazily and skipped when absent from the layout.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    if (isPlaying) {
      isPlaying = isPlayingPlaylist();
    }
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlaying) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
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
   * Checks in order that external storage is mounted, a playlist exists, the position holds an
   * item, the item is not a live stream and, for ringtones, that the device has telephony; the
   * first failure shows a toast. On success the item, its folder and the type go to
   * SetRingtoneService. ringtoneType must be one of the three RingtoneManager types, or
   * getRingtoneLabel throws while building a failure toast.
   */
  private void setRingtone(int position, int ringtoneType) {
    AudioItem item = null;
    Intent intent = null;
    String sdcardState = Environment.getExternalStorageState();

    if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
      return;
    }
    if (playlist != null) {
      // An invalid position leaves item null and ends in the could-not-get-item toast.
      if (playlist.isValidIndex(position)) {
        item = playlist.getItem(position);
      }
      if (item != null) {
        if (item.getType().isLiveStream()) {
          Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        } else {
          if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        }
      } else {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Called when a background info fetch finishes. Clearing the task and pending item at once means
   * a later onSaveInstanceState no longer records a fetch in progress; the display itself is
   * posted to the main thread.
   */
  void postTrackInfo(AudioItem item, StreamInfo info) {
    loadTask = null;
    pendingItem = null;
    if (uiHandler != null) {
      uiHandler.post(new PostTrackInfoRunnable(this, item, info));
    }
  }

  // Fills the track info fields from the item and its stream details
  void setTrackInfo(AudioItem item, StreamInfo info) {
    // StreamInfo.empty() is compared by identity, so only that instance counts as having no
    // details. With details, the current song goes two line breaks below the item title and the
    // Shoutcast text lists status, listeners, peak, maximum and bitrate one per line, a status of
    // 0 reading offline. Artist, album and year are blanked on every path, so dialog 2 hides those
    // sections.
    if (info != null && info != StreamInfo.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      if (info.getSongTitle().length() > 0) {
        infoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
      } else {
        infoTitle = item.getTitle();
      }
      infoShoutcast = new StringBuilder()
              .append(info.getStatus() != 0
                      ? getString(R.string.metadata_status_online)
                      : getString(R.string.metadata_status_offline))
              .append(lineSeparator)
              .append(getString(R.string.metadata_current_listeners,
                      Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
              .append(lineSeparator)
              .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
              .append(lineSeparator)
              .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
              .append(lineSeparator)
              .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
              .toString();
    } else {
      infoTitle = item.getTitle();
      infoShoutcast = "";
    }
    infoArtist = "";
    infoAlbum = "";
    infoYear = "";
    infoDescription = item.getDescription();
  }

  /**
   * True only for a non-empty URI whose cache path exists on disk; false whenever the cache
   * service is not connected.
   */
  boolean isCached(String uri) {
    return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getPath(uri)).exists();
  }

  // Hands the new playlist to the service, keeping its current track where possible
  void syncServicePlaylist(Playlist newPlaylist) {
    // If the service already holds a different list that matches the new one, the current track is
    // carried over: the service list's index is kept when it still points at the service's current
    // item, otherwise the item is looked up in the new list by object and then by URI. A service
    // list that does not match makes this return before touching the service. When the service
    // holds a list, its player state is copied onto the new list before the list is handed over.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.getEmpty();
        if (!servicePlaylist.equals(playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // Example: the service list's index 3 holds an item other than the current one, and that
          // item sits at 5 in the new list, so indexOf gives 5 and 5 becomes current. If neither
          // lookup finds it, index stays -1 and the new list keeps its own current index.
          if (index == -1 || !java.util.Objects.equals(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            // Match the current item to the new list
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
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  /**
   * Prefers the shown playlist's mode, then the service's, and defaults to SEQUENTIAL when neither
   * exists.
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
   * Constant OFF; the playlist receiver applies it, so loaded and expanded playlists get repeat
   * OFF from here.
   */
  final RepeatMode getRepeatMode() {
    return RepeatMode.OFF;
  }

  // Fixed display option of this screen; callers ignore the result.
  static boolean showsElapsedTime() {
    return true;
  }

  /**
   * Applies the mode to both the shown playlist and the service's, since they may be different
   * objects, and stores it as PLAYLIST_MODE in the AudioActivity preferences file. mode must be
   * non-null because of mode.name(). A null or empty msg shows no toast, as for the menu items.
   */
  private void setPlaylistMode(PlaylistMode mode, String msg) {
    Playlist dPlaylist;

    if (playlist != null) {
      playlist.setPlaylistMode(mode);
    }
    if (audioService != null) {
      dPlaylist = audioService.getPlaylist();
    } else {
      dPlaylist = null;
    }
    if (dPlaylist != null) {
      dPlaylist.setPlaylistMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefEdit = prefs.edit();
      if (prefEdit != null) {
        prefEdit.putString("PLAYLIST_MODE", mode.name());
        prefEdit.commit();
      }
    }
    if (msg != null && msg.length() > 0) {
      showToast(msg);
    }
  }

  /**
   * Sets repeat on the service itself, then on the shown playlist, and stores REPEAT_MODE in the
   * same preferences file; commit writes synchronously before the toast.
   */
  private void setRepeatMode(RepeatMode mode, String msg) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefEdit = prefs.edit();
      if (prefEdit != null) {
        prefEdit.putString("REPEAT_MODE", mode.name());
        prefEdit.commit();
      }
    }
    if (msg != null && msg.length() > 0) {
      showToast(msg);
    }

  }

  /**
   * Empty or null text is ignored; the single Toast is made once and its text replaced on each
   * call.
   */
  void showToast(String text) {
    if (text != null && text.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * False for null, so a live stream without a URI posts empty info instead of fetching.
   */
  private boolean hasChangedHtml(String html) {
    return html != null && !html.equals(lastBad7Html);
  }

  /**
   * The view is looked up once and cached; it is reset only by onStop, so later calls reuse it.
   */
  void setTimeText(String timeText) {
    if (timeView == null) {
      timeView = (TextView)findViewById(R.id.time_current);
    }
    if (timeView != null) {
      timeView.setText(timeText);
    }
  }

  /**
   * statusText keeps the text even when the view is missing, so it can be saved across recreation
   * and compared with the no-track string by the audio receiver.
   */
  final void setTrackTitle(String text) {
    statusText = text;
    if (titleView == null) {
      titleView = (TextView)findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(text);
    }
  }

  /**
   * Does nothing until timeView has been found, for example by setTimeText, so the ticker stays
   * off while no clock is on screen.
   */
  void startPositionUpdates() {
    if (timeTicker != null && timeView != null) {
      timeTicker.start();
      timeView.setVisibility(View.VISIBLE);
    }
  }

  void stopPositionUpdates() {
    if (timeTicker != null) {
      timeTicker.stop();
    }
  }

  /**
   * Finds the seek bar lazily, as onStop clears it, then zeroes both bar and clock.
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
   * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
   */
  private String getRingtoneLabel(int type) {
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        return getString(R.string.ringtone);
      case RingtoneManager.TYPE_NOTIFICATION:
        return getString(R.string.notification_sound);
      case RingtoneManager.TYPE_ALARM:
        return getString(R.string.alarm_sound);
    }
    throw new IllegalArgumentException("Invalid type: " + type);
  }

  /**
   * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE, as on Wi-Fi-only
   * devices, returns false.
   */
  private boolean hasTelephony() {
    boolean result;
    TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    result =  mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    return result;
  }

  /**
   * Uses the service's now-playing text and shareable URI when it has a current track, else the
   * shown playlist's current item, and falls back to listening_to with the screen title when no
   * text was found. The no-track message itself is never put into the share text.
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
      text = getNowPlayingText(playlist.getCurrentItem());
    }
    String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    return intent;
  }

  // Playlist manager
  final void expandPlaylist() {
    // Builds a playlist with the radio path and current modes, publishes it as the manager's
    // current playlist, and asks the manager to fill it from the four track resource arrays and
    // then save it to Radio75020_playlist.json. The outcome returns as PLAYLIST_EXPANDED or ERROR.
    // If the build yields null, a toast is shown and the existing list is redisplayed instead.
    Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio75020_PlaylistManager.class);
    Playlist list = new PlaylistExpander(this).setPath("Radio75020/radio_playlist_399342_260045_75020")
                                          .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                          .setPlaylistMode(getPlaylistMode())
                                          .setRepeatMode(RepeatMode.OFF)
                                          .setOwner(getClass().getName())
                                          .build();
    if (list != null) {
      // Shared with service
      Radio75020_PlaylistManager.setCurrentPlaylist(list);
      intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", R.array.Radio75020_track_files);
      intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio75020_track_titles);
      intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio75020_track_descriptions);
      intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio75020_track_types);
      intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75020_playlist.json");
      intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The playlist receiver's expanded and ERROR_EXPANDING handlers hide this spinner again.
      showProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      ListView list2 = getListView();
      refreshListAdapter(list2);
    }
  }

  /**
   * maxAge goes to the manager as MAX_AGE_MILLISECS; the result comes back as PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAge) {
    Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.action.LOAD", null, this,
            Radio75020_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75020_playlist.json");
    intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * The shown playlist is published as the manager's current one before the SAVE intent, because
   * only the file name travels in the intent.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.action.SAVE", null, this,
            Radio75020_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75020_playlist.json");
    Radio75020_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Stores the first visible row and its top offset, the key pair refreshListAdapter restores,
   * plus the playlist's player state and current track. Example: row 4 scrolled 12 pixels up gives
   * listIndex 4 and listTop -12.
   */
  private void savePlaybackState() {
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = view == null ? 0 : view.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefEdit = prefs.edit();
      if (prefEdit != null) {
        prefEdit.putInt("listIndex", index);
        prefEdit.putInt("listTop", top);
        if (playlist != null) {
          prefEdit.putString("playerState", playlist.getPlayerState().name());
          prefEdit.putInt("currentTrack", playlist.getCurrentIndex());
        }
        prefEdit.commit();
      }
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

  /**
   * Play sends the shown playlist's current index, or 0 without a playlist. Previous and next go
   * to the service only while it plays this list; otherwise just the shown playlist's cursor moves
   * and the rows redraw, with no playback.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          service.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          service.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
          startService(service);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(pause);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(stop);
        }
      } else if (id == R.id.prev) {
        if (isPlayingPlaylist()) {
          Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(prev);
        } else {
          if (playlist != null) {
            playlist.previous();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(next);
        } else {
          if (playlist != null) {
            playlist.next(AdvanceMode.MANUAL);
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL counts as shuffle, so each press flips between the two.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          // Turn shuffle on
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          // Turn shuffle off
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the cycle starts
        // from OFF.
        RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
        switch (repeat) {
          case OFF:
            // Repeat current song
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            // Repeat all songs
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            // Repeat off
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Each recognised group reports the item handled even when its feature flag is off, so the menu
   * closes without further effect; unknown groups go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;
    AudioItem selectedItem;
    Intent intent;

    // The item id holds the list position of the selected row
    int itemId = item.getItemId();
    if (itemId != -1) {
      // Example: row 2 with the default offset 0 acts on playlist index 2.
      int index = playlistOffset + itemId;
      switch (item.getGroupId()) {
        case 1:
          if (ringtoneEnabled) {
            setRingtone(index, RingtoneManager.TYPE_RINGTONE);
          }
          handled = true;
          break;
        case 2:
          if (notificationEnabled) {
            setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
          }
          handled = true;
          break;
        case 3:
          if (alarmEnabled) {
            setRingtone(index, RingtoneManager.TYPE_ALARM);
          }
          handled = true;
          break;
        case 4:
          if (shareEnabled) {
            intent = null;
            AudioItem audioItem;
            if (playlist != null) {
              audioItem = playlist.getItem(index);
              if (audioItem != null) {
                String shareText = getNowPlayingText(audioItem);
                if (shareText.length() == 0) {
                  shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          handled = true;
          break;
        case 6:  // Track info
          if (playlist != null) {
            selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
              selectedItem.getType().isLiveStream();
              pendingItem = selectedItem;
              // Dialog 3 is the progress dialog; preparing it starts the info fetch for
              // pendingItem.
              showDialog(3);
            }
          }
          handled = true;
          break;
        case 11:  // Cache and play
          if (playlist != null) {
            selectedItem = playlist.getItem(index);
            if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
              // With the cache service connected, download is called directly; otherwise a
              // DOWNLOAD intent starts the service with the same URI and autoplay flag.
              if (cacheService != null) {
                cacheService.download(selectedItem.getUri(), false, true);
              } else {
                intent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", selectedItem.getUri());
                intent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          handled = true;
          break;
        case 12:  // Cache
          if (playlist != null) {
            selectedItem = playlist.getItem(index);
            if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.download(selectedItem.getUri(), false, false);
              } else {
                intent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", selectedItem.getUri());
                intent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          handled = true;
          break;
        case 13:  // Cancel download
          if (playlist != null && cacheService != null) {
            selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
              cacheService.cancelDownload(selectedItem.getUri());
            }
          }
          handled = true;
          break;
        case 14:  // Play now
          playTrack(index);
          handled = true;
          break;
        case 15:
          playTrack(index);
          handled = true;
          break;
        case 16: // Pause
          boolean playingNow = false;
          if (audioService != null && playlist != null) {
            // Pause and stop apply only when this row is the current track of the list the service
            // is playing.
            if (playlist.matches(audioService.getPlaylist())) {
              playingNow = playlist.isCurrentIndex(index);
            }
          }
          if (playingNow) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
          handled = true;
          break;
        case 17: // Stop
          playingNow = false;
          if (audioService != null && playlist != null) {
            if (playlist.matches(audioService.getPlaylist())) {
              playingNow = playlist.isCurrentIndex(index);
            }
          }
          if (playingNow) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }
          handled = true;
          break;
        case 18:  // Clear status
          if (audioService != null && playlist != null) {
            playingNow = false;
            if (playlist.matches(audioService.getPlaylist())) {
              playingNow = playlist.isCurrentIndex(index);
            }
            boolean clearedStatus = false;
            if (playingNow) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              // Clearing the current track releases the player before its saved progress is reset
              // to 0; other rows only get the progress reset, and only with the cache service
              // connected.
              audioService.release();
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUri(index), 0);
              }
              clearedStatus = true;
            } else if (cacheService != null) {
              cacheService.setProgress(playlist.getUri(index), 0);
              clearedStatus = true;
            }
            if (clearedStatus) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          handled = true;
          break;
        case 19:  // Delete cached file
          if (playlist != null) {
            selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
              if (cacheService != null) {
                cacheService.deleteItem(selectedItem.getUri());
              } else {
                intent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", selectedItem.getUri());
                startService(intent);
              }
            }
          }
          handled = true;
          break;
        default:
          return super.onContextItemSelected(item);
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Inflates the radio controls into the music_controls stub, wires play, pause and stop, applies
   * theme and background, and restores track info state. It then either asks the manager to load
   * the playlist or builds it from the resource arrays and shows it at once.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    if (viewStub != null) {
      viewStub.setLayoutResource(R.layout.radio_controls);
      viewStub.setInflatedId(View.NO_ID);
      View inflated = viewStub.inflate();
      if (inflated == null) {
        viewStub.setVisibility(View.GONE);
      } else {
        TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            // If ColorParser rejects the string the layout's default colour stays.
            titleView.setTextColor(ColorParser.parse("#bebebe"));
          } catch (IllegalArgumentException iae) {
          }
        }
      }
    }
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null) {
      stopButton = (ImageButton)findViewById(R.id.stop);
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }
    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }
    // Action bar
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setup(actionBar, false, sThemeHelper.resolve(this, "classic"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }
    // Context menu
    ListView list = getListView();
    registerForContextMenu(list);
    // Background image
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio75020_background_image);
    }
    // Color overlay
    View backgroundFrosting = findViewById(R.id.background_frosting);
    if (backgroundFrosting != null) {
      backgroundFrosting.setBackgroundColor(0x7f333333);  // #333333 at about 50% alpha
    }
    // Restore state
    boolean hasTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBad7Html = savedInstanceState.getString("LastBad7Html");
      pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      // True when a fetch was in progress or the info dialog was open before recreation.
      hasTrackInfo = pendingItem != null || showingTrackInfo;
      infoTitle = savedInstanceState.getString("TrackInfoTitle");
      infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      infoArtist = savedInstanceState.getString("TrackInfoArtist");
      infoYear = savedInstanceState.getString("TrackInfoYear");
      infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      infoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Only a fresh start may autostart a track; a recreated activity leaves the service as it is.
    initialLoad = savedInstanceState == null;
    if (!Radio75020_PlaylistManager.isLoading(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio75020_track_types, R.array.Radio75020_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // maxAge is 0 when track info was in use, otherwise 24 * 60 * 60 * 1000 = 86,400,000 ms,
        // one day.
        loadPlaylist(hasTrackInfo || showingTrackInfo ? 0 : 24 * 60 * 60 * 1000);
      } else {
        playlist = new PlaylistExpander(this).setPath("Radio75020/radio_playlist_399342_260045_75020")
                .addTracks(this, R.array.Radio75020_track_files, R.array.Radio75020_track_titles, R.array.Radio75020_track_descriptions, R.array.Radio75020_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        refreshListAdapter(list);
      }
    } else {
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio75020_track_types, R.array.Radio75020_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Radio75020_PlaylistManager.isExpanding(this)) {
        showProgress();
      }
    }
    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    ActivityTracker.track(this);
    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
  }

  /**
   * Item ids carry the list row position, not the playlist index, and onContextItemSelected adds
   * playlistOffset back. Extra entries are added only when the index is valid, and the ringtone
   * entry also needs telephony.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    // Title is the name of the selected track
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int index = info.position + playlistOffset;
    AudioItem item;

    if (playlist != null && playlist.isValidIndex(index)) {
      item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 2 keeps its inflated view in trackInfoView, which onPrepareDialog fills and
   * onSaveInstanceState reads the scroll from. Dialog 3 is an indeterminate progress dialog whose
   * cancel goes to its own listener.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog.Builder builder;
    Dialog dialog;
    switch (id) {
      case 0:
        dialog = DialogFactory.create(this);
        break;
      case 2:
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        builder = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new ResetLoadingOnClickListener(this))
                .setOnCancelListener(new ResetLoadingOnCancelListener(this));
        dialog = builder.create();
        break;
      case 3:
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new Radio75020CancelTaskOnCancelListener(this));
        dialog = progress;
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  /**
   * The share item is kept only when hasShareAction is set. A progress request made before the
   * menu existed is replayed here once refreshMenuItem is known.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (hasShareAction) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          provider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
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

  /**
   * Cancels a running info task and drops the background image's drawables to release the image.
   */
  @Override
  protected void onDestroy() {
    ActivityLifecycleHelper.onDestroy(this);
    super.onDestroy();
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    pendingItem = null;
    audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Every row click with a non-negative index plays that track.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    int index = position + playlistOffset;
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(listView, view, position, id);
  }

  /**
   * Refresh saves the scroll position first, so the re-expanded list reopens at the same row
   * through refreshListAdapter. Repeat items count as handled only with a playlist present.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    Intent intent;
    switch (item.getItemId()) {
      case R.id.share:
        startActivity(createShareIntent());
        handled = true;
        break;
      case R.id.refresh:
        savePlaybackState();
        expandPlaylist();
        handled = true;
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
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      case R.id.stop:
        if (audioService != null) {
          intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
    }
    // Items not handled here go to ActionBarHelper, then the superclass.
    return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  /**
   * Saves scroll and player state each time the activity leaves the foreground.
   */
  @Override
  protected void onPause() {
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
    savePlaybackState();
    retainingInstance = false;
  }

  /**
   * For dialog 2, each info section's heading, divider and text are shown only when its field is
   * non-empty. For dialog 3 the fetch starts: live streams use MetadataTask unless the URI equals
   * lastBad7Html, assets are read through a file descriptor under the playlist's folder, and other
   * items use MetadataLoadTask.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
          if (titleText != null) {
            if (infoTitle != null && infoTitle.length() > 0) {
              titleText.setText(infoTitle);
            } else {
              titleText.setText(getString(R.string.track_has_no_title));
            }
          }
          View header = trackInfoView.findViewById(R.id.artist_heading);
          View lineView = trackInfoView.findViewById(R.id.artist_line);
          TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
          if (infoArtist != null && infoArtist.length() > 0) {
            if (header != null) {
              header.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
              lineView.setVisibility(View.VISIBLE);
            }
            if (artistView != null) {
              artistView.setText(infoArtist);
              artistView.setVisibility(View.VISIBLE);
            }
          } else {
            if (header != null) {
              header.setVisibility(View.GONE);
            }
            if (lineView != null) {
              lineView.setVisibility(View.GONE);
            }
            if (artistView != null) {
              artistView.setVisibility(View.GONE);
            }
          }
          header = trackInfoView.findViewById(R.id.album_heading);
          lineView = trackInfoView.findViewById(R.id.album_line);
          TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
          if (infoAlbum != null && infoAlbum.length() > 0) {
            if (header != null) {
              header.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
              lineView.setVisibility(View.VISIBLE);
            }
            if (albumView != null) {
              albumView.setText(infoAlbum);
              albumView.setVisibility(View.VISIBLE);
            }
          } else {
            if (header != null) {
              header.setVisibility(View.GONE);
            }
            if (lineView != null) {
              lineView.setVisibility(View.GONE);
            }
            if (albumView != null) {
              albumView.setVisibility(View.GONE);
            }
          }
          header = trackInfoView.findViewById(R.id.year_heading);
          lineView = trackInfoView.findViewById(R.id.year_line);
          TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
          if (infoYear != null && infoYear.length() > 0) {
            if (header != null) {
              header.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
              lineView.setVisibility(View.VISIBLE);
            }
            if (yearView != null) {
              yearView.setText(infoYear);
              yearView.setVisibility(View.VISIBLE);
            }
          } else {
            if (header != null) {
              header.setVisibility(View.GONE);
            }
            if (lineView != null) {
              lineView.setVisibility(View.GONE);
            }
            if (yearView != null) {
              yearView.setVisibility(View.GONE);
            }
          }
          header = trackInfoView.findViewById(R.id.shoutcast_heading);
          lineView = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
          if (infoShoutcast != null && infoShoutcast.length() > 0) {
            if (header != null) {
              header.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
              lineView.setVisibility(View.VISIBLE);
            }
            if (shoutcastView != null) {
              shoutcastView.setText(infoShoutcast);
              shoutcastView.setVisibility(View.VISIBLE);
            }
          } else {
            if (header != null) {
              header.setVisibility(View.GONE);
            }
            if (lineView != null) {
              lineView.setVisibility(View.GONE);
            }
            if (shoutcastView != null) {
              shoutcastView.setVisibility(View.GONE);
            }
          }
          header = trackInfoView.findViewById(R.id.description_heading);
          lineView = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
          if (infoDescription != null && infoDescription.length() > 0) {
            if (header != null) {
              header.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
              lineView.setVisibility(View.VISIBLE);
            }
            if (descriptionView != null) {
              descriptionView.setText(infoDescription);
              descriptionView.setVisibility(View.VISIBLE);
              ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                scrollView.post(new Radio75020ScrollToBottomRunnable(this, scrollView));
              }
            }
          } else {
            if (header != null) {
              header.setVisibility(View.GONE);
            }
            if (lineView != null) {
              lineView.setVisibility(View.GONE);
            }
            if (descriptionView != null) {
              descriptionView.setVisibility(View.GONE);
            }
          }
        }
      }
    } else if (id == 3) {
      final AudioItem item = pendingItem;
      if (item != null) {
        if (item.getType().isLiveStream()) {
          if (hasChangedHtml(item.getUri())) {
            pendingItem = item;
            final RadioLoadListener listener = new RadioLoadListener(this, item);
            MetadataTask task = new MetadataTask(listener);
            loadTask = task;
            task.execute(new String[]{item.getUri()});
          } else {
            postTrackInfo(item, StreamInfo.empty());
          }
        } else {
          pendingItem = item;
          final TrackInfoReceiver listener = new TrackInfoReceiver(this, item);
          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(listener);
            loadTask = task;
            try {
              String fileName = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              // Example: folder songs and URI a.mp3 open songs/a.mp3 in the assets.
              if (folder != null && !"".equals(folder)) {
                fileName = folder + "/" + fileName;
              }
              AssetFileDescriptor fd = getAssets().openFd(fileName);
              task.execute(new AssetFileDescriptor[]{fd});
            } catch (IOException ioe) {
              ioe.printStackTrace();
              loadTask = null;
              pendingItem = null;
              if (uiHandler != null) {
                uiHandler.post(new EmptyInfoRunnable(this, item));
              }
            }
          } else {
            MetadataLoadTask task = new MetadataLoadTask(listener);
            loadTask = task;
            task.execute(new String[]{item.getUri()});
          }
        }
      } else {
        // With nothing pending, an error runnable is posted instead of starting a task.
        if (uiHandler != null) {
          uiHandler.post(new Radio75020TrackInfoErrorRunnable(this));
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean result = super.onPrepareOptionsMenu(menu);

    return result;
  }

  /**
   * Picks up playlist work the manager finished while stopped: an EXPANDED status runs expansion
   * again, and SAVED reloads with a one-day maximum age.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      ActivityLifecycleHelper.onRestart();
      PlaylistStatus status = Radio75020_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(24 * 60 * 60 * 1000);
      }
    }
  }

  /**
   * Only the list state is read here; onResume applies it.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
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

  /**
   * Sets retainingInstance; onPause clears it again.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves every track info field and the flags onCreate restores, plus the list state; the info
   * dialog's scroll offset is saved only while the dialog is showing.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putString("LastBad7Html", lastBad7Html);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo) {
      if (trackInfoView != null) {
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if (scrollView != null) {
          trackInfoScrollY = scrollView.getScrollY();
          outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
      }
    }
    outState.putString("TrackInfoTitle", infoTitle);
    outState.putString("TrackInfoAlbum", infoAlbum);
    outState.putString("TrackInfoArtist", infoArtist);
    outState.putString("TrackInfoYear", infoYear);
    outState.putString("TrackInfoShoutcast", infoShoutcast);
    outState.putString("TrackInfoDescription", infoDescription);
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Binds the audio service with a START intent unless a bind is already in flight, registers the
   * three receivers, then refreshes the player bar from whatever state is known.
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

    playerType = PodcastPreferences.getPlaybackMode(this);

    if (!serviceBound && !bindPending) {
      bindPending = true;
      Intent service = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, this, AudioService.class);
      service.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
      bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioReceiver == null) {
      IntentFilter audioFilter = new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
      audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Radio75020$AudioServiceReceiver(this);
      if (audioReceiver != null) {
        registerReceiver(audioReceiver, audioFilter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
      ringtoneFilter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio75020$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, ringtoneFilter);
      }
    }

    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Radio75020$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, filter);
      }
    }
    refreshPlaybackUi();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving, unbinds, unregisters the
   * receivers and drops cached views so they are looked up again after a restart. hideProgress
   * also clears any deferred progress request.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (playlistExpandable && !Radio75020_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    if (serviceBound || bindPending) {
      unbindService(audioConnection);
      serviceBound = false;
      bindPending = false;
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
    titleView = null;
    seekBar = null;
    hideProgress();
    ActivityLifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Without a refresh item yet, the request is deferred and replayed by onCreateOptionsMenu.
   */
  private void showProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      // Show it once the action bar item exists
      progressPending = true;
    }
  }

  /**
   * Also clears a deferred request, so a later menu build shows no spinner.
   */
  final void hideProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * Reads audioService once into a local so both uses see the same reference; false when either
   * side is null.
   */
  final boolean isPlayingPlaylist() {
    boolean playTest = false;
    AudioService service = audioService;
    if (service != null && playlist != null) {
      playTest = playlist.matches(service.getPlaylist());
    }
    return playTest;
  }

  /**
   * Acts only while the service plays this playlist. It sets the title when no view is cached, the
   * clock (0:00 for position -1 or no current track) and the buttons, and while playing schedules
   * progressRunnable one second later on the clock view.
   */
  final void refreshPlaybackUi() {
    if (audioService != null) {
      if (isPlayingPlaylist()) {
        if (audioService.hasCurrentTrack()) {
          if (titleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getPosition();
          if (position != -1) {
            setTimeText(TimeFormatter.format(position));
          } else {
            setTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            if (timeView != null) {
              timeView.postDelayed(progressRunnable, 1000);
            }
          }
        } else {
          setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
      }
    }
  }

}
