/*
 * Keeps two playlist objects in step: the screen's own playlist and the one held by AudioService,
 * which may be a different but matching instance. Local changes to selection, shuffle and repeat
 * are written to the local playlist and passed on to the service and to shared preferences, while
 * service callbacks update the controls. Track info is gathered by a background task chosen by
 * item type: stream metadata, an asset file descriptor, or a URI. The result is shown through the
 * progress dialog and the track info dialog, with completions posted to the main-thread handler.
 * List scroll, track info text and refresh flags are saved in the instance bundle and preferences,
 * so a recreated screen resumes where it left off.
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
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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

import java.io.File;
import java.io.IOException;

/**
 * List activity for the Radio75022 playlist with play, pause and stop controls. Playback goes
 * through a bound AudioService. The playlist manager is driven by start intents, and its results
 * come back as broadcasts handled by receivers registered in onStart and unregistered in onStop.
 * The playlist's stream entry is a .pls playlist, so the list is expanded by the manager.
 */
public class Radio75022 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Shared by every instance. It is only used in onCreate to resolve the "classic" value passed
    * to ActionBarHelper.setup.
    */
   private static ThemeHelper themeHelper = new ThemeHelper();

   /**
    * -1 means no theme has been resolved yet. onCreate looks the theme up once, and onStart and
    * the share fallback title reuse it.
    */
   int themeId = -1;

   /**
    * Created lazily by showToast and then reused, so a new message replaces the text of the toast
    * already showing instead of stacking several toasts.
    */
   private Toast toast = null;

   /**
    * Keys for the instance-state bundle. onSaveInstanceState writes each value, and onCreate or
    * onRestoreInstanceState reads it back under the same key.
    */
   private static final String STATE_LIST = "listState";

   private static final String GOT_7_HTML = "LastBad7Html";

   private static final String GETTING_TRACK_INFO = "GettingTrackInfo";

   private static final String PROGRESS_WHEN_READY = "StartProgressWhenActionReady";

   private static final String REFRESH_ACTION = "NeedRefreshAction";

   private static final String EXPANDABLE = "PlaylistIsExpandable";

   private static final String STATUS_TEXT = "StatusText";

   private static final String TRACK_INFO = "ShowingTrackInfo";

   private static final String TRACK_INFO_TITLE = "TrackInfoTitle";

   private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";

   private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";

   private static final String TRACK_INFO_GENRE = "TrackInfoGenre";

   private static final String TRACK_INFO_COMMENT = "TrackInfoComment";

   private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

   private static final String TRACK_INFO_SCROLL = "TrackInfoScrollY";

   /**
    * Preference keys that savePlayerState writes into this activity's private preferences: the
    * playlist's player-state name and its current index.
    */
   static final String PREVIOUS_PLAYER_STATE = "playerState";

   static final String CURRENT_TRACK_INDEX = "currentTrack";

   /**
    * Dialog ids handled by onCreateDialog and onPrepareDialog. Id 0 there is built by
    * DialogFactory, and any other id goes to the superclass.
    */
   private static final int TRACK_INFO_DIALOG = 2;

   private static final int GETTING_TRACK_INFO_DIALOG = 3;

   /**
    * Context-menu group ids. onContextItemSelected dispatches on the group and reads the list
    * position from the item id.
    */
   private static final int AUDIO_CONTEXT_MENU_GROUP_SHARE = 4;

   private static final int AUDIO_CONTEXT_MENU_GROUP_INFO = 6;

   /**
    * Cleared in onStop. onStart and playTrackAt check it, together with serviceBindRequested, to
    * decide whether bindService still has to be called.
    */
   boolean serviceBound = false;

   /**
    * Set whenever bindService is called. This stops onStart from binding twice, and it lets onStop
    * unbind even when the connection callback has not arrived yet.
    */
   private boolean serviceBindRequested = false;

   boolean pendingServiceStart;

   private boolean shareEnabled = true;

   /**
    * Created with the activity on the main thread. Runnables posted from track-info task callbacks
    * therefore run on the UI thread, where dialogs may be changed.
    */
   private final Handler handler = new Handler();

   /**
    * Set only while the options menu contains the refresh item. While it is null, spinner requests
    * are remembered in progressWhenReady.
    */
   private MenuItem refreshMenuItem;

   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item. It is true for expandable
    * playlists and survives recreation through the bundle.
    */
   private boolean needRefreshAction;

   private boolean playlistIsExpandable;

   /**
    * Records a spinner request made before the refresh item existed. onCreateOptionsMenu replays
    * it, and hideRefreshProgress clears it.
    */
   private boolean progressWhenReady;

   /**
    * Added to adapter positions to turn them into playlist indices. It keeps its default of 0 in
    * this class, so position 5 is index 5.
    */
   private int playlistOffset;

   // track info shown in the track info dialog
   int scrollY;

   String trackTitle;

   String trackAlbum;

   String trackArtist;

   /**
    * Shown in the layout's year section, which onCreateDialog relabels as genre. setTrackInfo sets
    * it to empty.
    */
   String trackGenre;

   /**
    * Holds the stream status block built by setTrackInfo. onPrepareDialog shows it in the
    * shoutcast section of the dialog.
    */
   String trackComment;

   String trackDescription;

   /**
    * The screen's own playlist. The service may hold a different instance, so syncServicePlaylist
    * and isPlayingPlaylist compare them with matches rather than by reference.
    */
   Playlist playlist;

   /**
    * Inflated each time onCreateDialog builds the track info dialog. onPrepareDialog and
    * onSaveInstanceState look child views up in it and skip that work while it is null.
    */
   private View trackInfoView;

   private Radio75022CacheTask cacheTask;

   /**
    * The item that the progress dialog is loading info for. It is saved across recreation, and it
    * is cleared when a load finishes or fails and in onDestroy.
    */
   AudioItem gettingTrackInfoItem;

   /**
    * The last text passed to setTrackTitle. It is saved in the bundle so that onCreate can put the
    * title line back before the service reconnects.
    */
   String statusText;

   private TextView trackTitleView;

   /**
    * Looked up lazily by setTimeText. updatePlaybackUi posts the one-second tick on this view.
    */
   TextView currentTimeView;

   SeekBar seekBar;

   private ImageButton playButton;

   private ImageButton pauseButton;

   private ImageButton stopButton;

   private ImageView backgroundImage;

   /**
    * Null before binding and again after onDestroy. Every control that needs the service checks
    * for null first and does nothing without it.
    */
   AudioService audioService;

   /**
    * Each connection object is created once per activity, so unbindService in onStop gets the same
    * instance that bindService used.
    */
   private ServiceConnection playbackConnection = new Radio75022PlaybackServiceConnection(this);

   AudioCacheService audioCacheService;

   private ServiceConnection cacheConnection = new Radio75022CacheServiceConnection(this);

   /**
    * True only on a fresh start without saved state. updateListView uses it once a playlist and a
    * service are both present, possibly auto-playing track 0, and then clears it.
    */
   boolean pendingSelectionSync;

   /**
    * Registered in onStart only while null and set back to null after unregistering in onStop, so
    * each receiver is registered at most once at a time.
    */
   private Radio75022$AudioServiceReceiver audioServiceReceiver;

   private Radio75022$PlaylistManagerReceiver playlistManagerReceiver;

   /**
    * The list scroll state taken from the bundle. It is held from onRestoreInstanceState until
    * onResume applies it a single time.
    */
   private Parcelable listState;

   /**
    * Started by the playlist-manager receiver when this playlist is paused in the service, and
    * stopped in onStop.
    */
   PositionPoller timeBlink = new PositionPoller(new Radio75022BlinkRunnable(this));

   /**
    * Location of a stream that is skipped for metadata lookup. It is saved across recreation under
    * GOT_7_HTML and compared in isNewFailedUrl.
    */
   volatile String failedUrl;

   boolean blinkVisible = false;

   /**
    * The background task currently loading track info. It is kept so that onDestroy can cancel it.
    */
   BackgroundTask trackInfoTask;

   /**
    * Whether onPrepareDialog should fill the track info dialog. It is saved across recreation, and
    * together with a pending item it makes onCreate accept only a fresh playlist copy.
    */
   boolean showingTrackInfo;

   /**
    * A single instance is posted again after each one-second delay while playback runs.
    */
   Runnable updateTimeRunnable = new Radio75022ProgressUpdateRunnable(this);

   public Radio75022() {
   }

   /**
    * Builds the share text. With a title, the result is the title followed by whichever of artist,
    * album and year are non-empty, comma-separated in parentheses, then the location when the item
    * marks it shareable. Without a title, only the location is used, and shareability is not
    * checked. For example, title "Song", artist "A", no album and year "1999" gives "Song (A,
    * 1999)". The text is empty for a null item or one with neither title nor location, and it is
    * always wrapped in the listening_to string.
    */
   private String buildNowPlayingText(AudioItem audioItem) {

      String nowPlayingText = "";

      if (audioItem != null) {
         String titleText = audioItem.getTitle();
         boolean hasTitle = titleText != null && titleText.length() > 0;
         if (hasTitle) {
            nowPlayingText = audioItem.getTitle();
            String author = audioItem.getArtist();
            boolean hasAuthor = author != null && author.length() > 0;
            String album = audioItem.getAlbum();
            boolean hasAlbum = album != null && album.length() > 0;
            String year = audioItem.getYear();
            boolean hasYear = year != null && year.length() > 0;
            // The parentheses appear only when at least one of the three fields is non-empty, so a
            // bare title stays "Song".
            if (hasAuthor || hasAlbum || hasYear) {
               nowPlayingText += " (";
               if (hasAuthor) {
                  nowPlayingText += author;
                  if (hasAlbum) {
                     nowPlayingText += ", " + album;
                  }
                  if (hasYear) {
                     nowPlayingText += ", " + year;
                  }
               }
               else if (hasAlbum) {
                  nowPlayingText += album;
                  if (hasYear) {
                     nowPlayingText += ", " + year;
                  }
               }
               else if (hasYear) {
                  nowPlayingText += year;
               }
               nowPlayingText += ")";
            }
            if (audioItem.isUriShareable()) {
               if (nowPlayingText.length() > 0)
                  nowPlayingText += " ";
               nowPlayingText += audioItem.getUri();
            }
         }
         else {
            // no title available; use the location
            String location = audioItem.getUri();
            if (location != null && location.length() > 0) {
               nowPlayingText = audioItem.getUri();
            }
         }
      }

      return getString(R.string.listening_to, nowPlayingText);

   }

   @Override
   public void onBackPressed() {

      // The helper runs first, before the default back handling finishes the activity.
      ActivityLifecycleHelper.onBackPressed(this);
      super.onBackPressed();

   }

   @Override
   public void onClick(View view) {

      if (view == null)
         return;

      int viewId = view.getId();

      // Play hands the local playlist to the service before starting it, so the index in the
      // intent refers to this playlist. Without a playlist the index falls back to 0.
      if (viewId == R.id.play) {

         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
            intent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", index);
            intent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
            startService(intent);
         }

      }
      else if (viewId == R.id.pause) {

         if (audioService != null) {
            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
         }

      }
      else if (viewId == R.id.stop) {

         if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
         }

      }
      else if (viewId == R.id.prev) {

         // When the service is playing this playlist, the move goes through the service. Otherwise
         // only the local selection moves and the list redraws, and playback does not start.
         if (isPlayingPlaylist()) {
            Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
            startService(intent);
         }
         else if (playlist != null) {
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
      else if (viewId == R.id.next) {

         // Mirrors the previous-track branch. Locally, next is called with MANUAL as the advance
         // mode.
         if (isPlayingPlaylist()) {
            Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
            startService(intent);
         }
         else if (playlist != null) {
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
      else if (viewId == R.id.indicator_shuffle_box) {
         // Any mode other than SEQUENTIAL counts as shuffle being on, so the next click switches
         // to SEQUENTIAL.
         if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
            setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
         }
         else {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
         }
      }
      else if (viewId == R.id.indicator_repeat_box) {

         // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. Without a playlist it
         // starts from OFF, and the new mode then reaches only the service and preferences.
         RepeatMode audioRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
         switch (audioRepeatMode) {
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
   public boolean onContextItemSelected(android.view.MenuItem item) {

      boolean handled = false;

      // The item id carries the adapter position set in onCreateContextMenu. An id of -1 is
      // treated as not belonging to these menus and is passed to the superclass.
      int listIndex = item.getItemId();
      if (listIndex != -1) {

         // Converts the adapter position to a playlist index. With playlistOffset at 0, position 5
         // stays index 5.
         listIndex += playlistOffset;

         int menuItem = item.getGroupId();
         switch (menuItem) {
            case AUDIO_CONTEXT_MENU_GROUP_SHARE:
               if (shareEnabled) {
                  Intent intent = null;
                  if (playlist != null) {
                     AudioItem audioItem = playlist.getItem(listIndex);
                     if (audioItem != null) {
                        String shareTextString = buildNowPlayingText(audioItem);
                        // An empty share text falls back to the action bar title wrapped in the
                        // same listening_to string.
                        if (shareTextString.length() == 0) {
                           shareTextString = getString(R.string.listening_to, ActionBarHelper.getTitle(this,
                                 themeId));
                        }
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareTextString);
                     }
                     else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                              Toast.LENGTH_LONG).show();
                     }
                  }
                  else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (intent != null) {
                     // Started without a chooser. startActivity throws ActivityNotFoundException
                     // when no installed app accepts ACTION_SEND with plain text.
                     startActivity(intent);
                  }
               }
               // Share counts as handled even when it is disabled or fails, so the superclass
               // never sees this group.
               handled = true;
               break;
            case AUDIO_CONTEXT_MENU_GROUP_INFO:
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(listIndex);
                  if (audioItem != null) {
                     // Only records the item and shows the progress dialog. The load itself starts
                     // in onPrepareDialog, which runs each time that dialog is shown.
                     gettingTrackInfoItem = audioItem;
                     showDialog(GETTING_TRACK_INFO_DIALOG);
                  }
               }
               handled = true;
               break;
            default:
               handled = super.onContextItemSelected(item);
         }

      }
      else {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      // The controls stub is replaced by the radio control layout. NO_ID leaves the inflated root
      // with the id from its own layout.
      ViewStub musicStub = (ViewStub)findViewById(R.id.music_controls);
      if (musicStub != null) {
         musicStub.setLayoutResource(R.layout.radio_controls);
         musicStub.setInflatedId(View.NO_ID);
         View inflatedView = musicStub.inflate();
         if (inflatedView == null) {
            musicStub.setVisibility(View.GONE);
         }
         else {
            TextView trackTitleView = (TextView)inflatedView.findViewById(R.id.track_title);
            if (trackTitleView != null) {
               try {
                  // If the color string cannot be parsed and IllegalArgumentException is thrown,
                  // the layout's own text color stays.
                  trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
               }
               catch (IllegalArgumentException ex) {
                  // keep the default text color
               }

            }
         }
      }

      // Buttons are looked up once and cached. updatePlayPauseButtons repeats the lookup if they
      // are still null.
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

      // Resolved once per instance, because -1 marks it as unset.
      if (themeId == -1) {
         themeId = ActionBarHelper.getThemeId(this);
      }

      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setup(actionBar, false, themeHelper.resolve(this, "classic"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }

      // register context menu for list
      ListView lv = getListView();
      // A long press on a row opens the menu built in onCreateContextMenu. Its
      // AdapterContextMenuInfo depends on this registration on the list view.
      registerForContextMenu(lv);

      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio75022_background_image);
      }
      View frostedGlass = findViewById(R.id.background_frosting);
      if (frostedGlass != null) {
         frostedGlass.setBackgroundColor(0x7F333333);
      }

      // Set when a track-info load was running at save time. It then makes the playlist load below
      // accept no cached copy.
      boolean playlistExists = false;
      if (savedInstanceState != null) {
         // restore the saved state
         showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO);

         failedUrl = savedInstanceState.getString(GOT_7_HTML);

         gettingTrackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
         if (gettingTrackInfoItem != null) {
            playlistExists = true;
         }

         trackTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
         trackAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
         trackArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
         trackGenre = savedInstanceState.getString(TRACK_INFO_GENRE);
         trackComment = savedInstanceState.getString(TRACK_INFO_COMMENT);
         trackDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
         scrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL, 0);
         statusText = savedInstanceState.getString(STATUS_TEXT);
         if (statusText != null) {
            // Shows the saved title line at once, before the service reconnects and refreshes it.
            setTrackTitle(statusText);
         }
         progressWhenReady = savedInstanceState.getBoolean(PROGRESS_WHEN_READY);
         needRefreshAction = savedInstanceState.getBoolean(REFRESH_ACTION);
         playlistIsExpandable = savedInstanceState.getBoolean(EXPANDABLE);
      }
      // Only a fresh start lets updateListView auto-play track 0. A recreated screen leaves the
      // service's state as it is.
      pendingSelectionSync = savedInstanceState == null;

      // When the manager is idle, the screen decides here how to obtain its playlist. When the
      // manager is already loading or expanding, the screen waits for its broadcast and only
      // restores the spinner.
      if (!Radio75022_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistIsExpandable = Playlist.isExpandable(this,
               R.array.Radio75022_track_types, R.array.Radio75022_track_files);
         if (playlistIsExpandable) {
            needRefreshAction = true;
            boolean checkedForUpdate = showingTrackInfo || playlistExists;
            // when restoring track info accept no cached copy; otherwise one up to a day old
            long maxAgeMillis = checkedForUpdate ? 0L : 86400000L;
            loadPlaylist(maxAgeMillis);
         }
         else {
            // build the playlist from the resource arrays
            playlist = new PlaylistExpander(this)
                  .setPath("Radio75022/radio_playlist_399342_260045_75022").addTracks(this,
                        R.array.Radio75022_track_files, R.array.Radio75022_track_titles,
                        R.array.Radio75022_track_descriptions, R.array.Radio75022_track_types)
                  .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
            // A playlist built from resources is ready at once, so the list is bound here. The
            // expandable path binds only when the manager's broadcast arrives.
            updateListView(lv);
         }
      }
      else {
         // Only a fresh start computes expandability here. After recreation, the flags restored
         // from the bundle are kept.
         if (savedInstanceState == null) {
            playlistIsExpandable = Playlist.isExpandable(this,
                  R.array.Radio75022_track_types, R.array.Radio75022_track_files);
            needRefreshAction = playlistIsExpandable;
         }
         // Restores the spinner for an expansion that is already running. showRefreshProgress
         // defers it until the menu exists.
         if (Radio75022_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      // The hardware volume keys adjust music volume on this screen even when nothing is playing.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

      ActivityTracker.track(this);

   }

   /**
    * Asks the manager service to load the stored JSON playlist, accepting a copy no older than
    * maxAgeMillis. The receiver handles PLAYLIST_LOADED, and on PLAYLIST_NOT_LOADED it expands
    * from resources instead.
    */
   private void loadPlaylist(long maxAgeMillis) {

      Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.action.LOAD", null, this,
            Radio75022_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75022_playlist.json");
      intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);

   }

   /**
    * Creates the adapter once and afterwards only swaps its playlist. Then it restores the scroll
    * position saved by savePlayerState, defaulting to 0/0 (the top). On a fresh start it plays
    * track 0 when the service is idle, or stopped on another playlist.
    */
   void updateListView(ListView lv) {
      if (lv != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist,
                  R.layout.audio_list_row_radio75022));
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            // Restores the saved scroll. listIndex is the first visible row and listTop is its
            // pixel offset, so 3 and -20 put row 3 twenty pixels above the list's top edge.
            getListView().setSelectionFromTop(listIndex, listTop);
         }
         if (pendingSelectionSync && playlist != null && audioService != null) {
            boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.isIdle()
                  || (audioService.isStopped() && !isCurrentPlaylist)) {
               playTrackAt(0);
            }
            // Cleared even when nothing was played, so the auto-play check runs at most once per
            // fresh start.
            pendingSelectionSync = false;
         }
      }
   }

   /**
    * Fills the fields shown by the track info dialog. A stream title is appended after a blank
    * line, giving "Title\n\nStream title". The stream block lists online status (nonzero status is
    * online), current and unique listeners, peak, max and bitrate, one per line, and go in the
    * comment. Artist, album and genre are cleared so the dialog hides those sections.
    */
   void setTrackInfo(AudioItem audioItem, StreamInfo streamInfo) {
      // StreamInfo.empty() is compared by reference, so only that instance or null takes the plain
      // path. Any other StreamInfo, even one with empty fields, builds the status block.
      if (streamInfo != null && streamInfo != StreamInfo.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if (streamInfo.getSongTitle().length() > 0) {
            trackTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
         }
         else {
            trackTitle = audioItem.getTitle();
         }
         trackComment = new StringBuilder()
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
      }
      else {
         trackTitle = audioItem.getTitle();
         trackComment = "";
      }
      trackArtist = "";
      trackAlbum = "";
      trackGenre = "";
      trackDescription = audioItem.getDescription();
   }

   /**
    * True only when the cache service is bound and a file exists at the path the service gives for
    * the location. A null or empty location is never treated as cached.
    */
   boolean isCached(String location) {
      return audioCacheService != null && location != null && location.length() > 0
            && new File(audioCacheService.getPath(location)).exists();
   }

   /**
    * Hands newPlaylist to the service while carrying over the service's selection and player
    * state. When the service holds a playlist that is not equal to the current local one, that
    * playlist must match newPlaylist or the method returns without changing anything. A service
    * with no playlist receives newPlaylist directly, with no state copied.
    */
   void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.getEmpty();
            // If the service still holds a playlist equal to the old local one, the index
            // carry-over is skipped and only the player state is copied.
            if (!servicePlaylist.equals(playlist)) {
               if (!servicePlaylist.matches(newPlaylist)) {
                  return;
               }
               // keep the service's current track selected in the new playlist
               int trackIndex = servicePlaylist.getCurrentIndex();
               // A -1 index, or an index whose item is no longer the service's current item, is
               // looked up again. For example, index 4 pointing at a different item than the
               // playing one is replaced by the playing item's position in newPlaylist, found
               // first by equality and then by URI.
               if (trackIndex == -1
                     || !java.util.Objects.equals(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     trackIndex = newPlaylist.indexOf(currentItem);
                     if (trackIndex == -1) {
                        trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                     }
                  }
                  else {
                     trackIndex = -1;
                  }
               }
               // An index that is still -1, or out of range, leaves newPlaylist's own selection
               // unchanged.
               if (newPlaylist.isValidIndex(trackIndex)) {
                  newPlaylist.setCurrentIndex(trackIndex);
               }
            }
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view,
         ContextMenu.ContextMenuInfo menuInfo) {

      // The cast below relies on the menu being registered on the list view, which supplies
      // AdapterContextMenuInfo.
      super.onCreateContextMenu(menu, view, menuInfo);

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

      // Turns the row position into a playlist index. The menu item ids below still carry the raw
      // position, and onContextItemSelected adds the offset again.
      int listIndex = info.position + playlistOffset;
      // Positions outside the playlist get no header and no entries.
      if (playlist != null && playlist.isValidIndex(listIndex)) {
         AudioItem audioItem = playlist.getItem(listIndex);
         if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            menu.add(AUDIO_CONTEXT_MENU_GROUP_INFO, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // Share is offered even when the item is null. Its handler then shows an error toast.
         if (shareEnabled) {
            menu.add(AUDIO_CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   @Override
   protected Dialog onCreateDialog(int id) {

      Dialog dialog;

      // Managed dialogs are created once per id and kept by the activity. Content that changes per
      // showing is set in onPrepareDialog.
      switch (id) {
         case 0:
            dialog = DialogFactory.create(this);
            break;
         case TRACK_INFO_DIALOG:
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent, and the AlertDialog then hosts it as its content view.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            // This screen shows the genre in the layout's third section, so it gets that heading.
            TextView genreHeading = (TextView)trackInfoView.findViewById(R.id.year_heading);
            if (genreHeading != null) {
               genreHeading.setText(R.string.genre);
            }
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new Radio75022OkListener(this))
                  .setOnCancelListener(new Radio75022CancelListener(this)).create();
            break;
         case GETTING_TRACK_INFO_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio75022DownloadCancelListener(this));
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;

   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

      MenuInflater menuInflater = this.getSupportMenuInflater();
      // Two menus are merged: the radio list menu without its share item, then the default options
      // menu.
      menuInflater.inflate(R.menu.radio_list_options_menu, menu);

      // Tracks are shared from the context menu, so the share action is not offered here.
      menu.removeItem(R.id.share);

      // Inflate the menu; this adds items to the action bar if it is present.
      menuInflater.inflate(R.menu.default_options_menu, menu);

      // get refresh menu item
      if (needRefreshAction) {
         // The refresh item stays only for expandable playlists. The stored reference lets the
         // spinner methods swap its action view.
         refreshMenuItem = menu.findItem(R.id.refresh);
         // Replays a spinner request that arrived before the menu existed, such as an expansion
         // started in onCreate.
         if (progressWhenReady) {
            showRefreshProgress();
         }
      }
      else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);

   }

   @Override
   protected void onDestroy() {

      // Cancels any track-info load still running, passing true so it may be interrupted. It then
      // drops the pending item, the service reference and the background drawables.
      ActivityLifecycleHelper.onDestroy(this);
      super.onDestroy();

      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }

      gettingTrackInfoItem = null;
      this.audioService = null;
      if (backgroundImage != null) {
         // Both the image and background drawables are cleared, so the view keeps no reference to
         // the loaded picture.
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }

   }

   @Override
   protected void onListItemClick(ListView lv, View view, int position, long id) {

      // The adapter position plus playlistOffset gives the playlist index. Negative results are
      // ignored.
      int index = playlistOffset + position;
      if (index >= 0) {
         playTrackAt(index);
      }

      super.onListItemClick(lv, view, position, id);

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

      boolean handled = false;

      // The shuffle items leave handled false, so they also reach ActionBarHelper and the
      // superclass. The repeat items count as handled only when a playlist exists.
      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this,
                     audioService.getClass());
               startService(intent);
            }
            handled = true;
            break;

         case R.id.refresh:
            // The scroll position and player state are saved before expansion rebuilds the list,
            // so updateListView can restore them afterwards.
            savePlayerState();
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
            // Only shows a toast, and the list is not scrolled.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
      }

      if (!handled) {
         handled = ActionBarHelper.handleOptionsItem(this, item);
      }

      return handled || super.onOptionsItemSelected(item);

   }

   /**
    * Applies the mode to both the local playlist and the service's playlist, since they may be
    * different instances. It stores the mode name under PLAYLIST_MODE in the shared AudioActivity
    * preferences with commit, which writes synchronously. A null or empty message skips the toast,
    * so menu calls stay silent.
    */
   private void setPlaylistMode(PlaylistMode playlistMode, String toastString) {

      if (playlist != null) {
         playlist.setPlaylistMode(playlistMode);
      }

      Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
      if (servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(playlistMode);
      }

      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", playlistMode.name());
            editor.commit();
         }
      }

      if (toastString != null && toastString.length() > 0) {
         showToast(toastString);
      }

   }

   /**
    * Sets the mode through the service, on the local playlist when one exists, and under
    * REPEAT_MODE in the same shared preferences. It toasts only for a non-empty message, so the
    * menu calls that pass null change the mode silently.
    */
   private void setRepeatMode(RepeatMode repeatMode, String toastString) {

      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }

      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if (toastString != null && toastString.length() > 0) {
         showToast(toastString);
      }

   }

   @Override
   protected void onPause() {

      ActivityLifecycleHelper.onPause(this);
      super.onPause();

      // Saved on every pause, so updateListView can restore the scroll from preferences when the
      // list is bound later.
      savePlayerState();

   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {

      super.onPrepareDialog(id, dialog);
      // Runs before every showing. Each section is shown only when its text is non-empty. Null or
      // empty text hides the section's heading, divider line and text together, so a track without
      // album info has no empty album block.
      if (id == TRACK_INFO_DIALOG) {
         // With showingTrackInfo false, or no inflated view, the dialog keeps whatever content it
         // last showed.
         if (showingTrackInfo && trackInfoView != null) {
            TextView tv;

            tv = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (tv != null) {
               // An empty title falls back to a placeholder string instead of hiding the title.
               if (trackTitle != null && trackTitle.length() > 0) {
                  tv.setText(trackTitle);
               }
               else {
                  tv.setText(getString(R.string.track_has_no_title));
               }
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if ((trackArtist != null) && (trackArtist.length() > 0)) {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (tv != null) {
                  tv.setText(trackArtist);
                  tv.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }
               if (tv != null) {
                  tv.setVisibility(View.GONE);
               }
            }

            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            tv = (TextView)trackInfoView.findViewById(R.id.album_text);
            if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (tv != null) {
                  tv.setText(trackAlbum);
                  tv.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }
               if (tv != null) {
                  tv.setVisibility(View.GONE);
               }
            }

            View genreHeading = trackInfoView.findViewById(R.id.year_heading);
            View genreLine = trackInfoView.findViewById(R.id.year_line);
            tv = (TextView)trackInfoView.findViewById(R.id.year_text);
            if ((trackGenre != null) && (trackGenre.length() > 0)) {
               if (genreHeading != null) {
                  genreHeading.setVisibility(View.VISIBLE);
               }
               if (genreLine != null) {
                  genreLine.setVisibility(View.VISIBLE);
               }
               if (tv != null) {
                  tv.setText(trackGenre);
                  tv.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (genreHeading != null) {
                  genreHeading.setVisibility(View.GONE);
               }
               if (genreLine != null) {
                  genreLine.setVisibility(View.GONE);
               }
               if (tv != null) {
                  tv.setVisibility(View.GONE);
               }
            }

            View commentHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View commentLine = trackInfoView.findViewById(R.id.shoutcast_line);

            tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackComment != null) && (trackComment.length() > 0)) {
               if (commentHeading != null) {
                  commentHeading.setVisibility(View.VISIBLE);
               }
               if (commentLine != null) {
                  commentLine.setVisibility(View.VISIBLE);
               }
               if (tv != null) {
                  tv.setText(trackComment);
                  tv.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (commentHeading != null) {
                  commentHeading.setVisibility(View.GONE);
               }
               if (commentLine != null) {
                  commentLine.setVisibility(View.GONE);
               }
               if (tv != null) {
                  tv.setVisibility(View.GONE);
               }
            }

            View descHeading = trackInfoView.findViewById(R.id.description_heading);
            View descLine = trackInfoView.findViewById(R.id.description_line);
            tv = (TextView)trackInfoView.findViewById(R.id.description_text);
            if ((trackDescription != null) && (trackDescription.length() > 0)) {
               if (descHeading != null) {
                  descHeading.setVisibility(View.VISIBLE);
               }
               if (descLine != null) {
                  descLine.setVisibility(View.VISIBLE);
               }
               if (tv != null) {
                  tv.setText(trackDescription);
                  tv.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView)trackInfoView
                        .findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Posted rather than run at once, so it runs after this method returns and
                     // the text set above is in place. It receives the dialog's scroll view.
                     scrollView.post(new Radio75022ScrollRunnable(this, scrollView));
                  }
               }
            }
            else {
               if (descHeading != null) {
                  descHeading.setVisibility(View.GONE);
               }
               if (descLine != null) {
                  descLine.setVisibility(View.GONE);
               }
               if (tv != null) {
                  tv.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == GETTING_TRACK_INFO_DIALOG) {
         // Chooses a loader by item type, and each path records its task in trackInfoTask so
         // onDestroy can cancel it. With no pending item, an error runnable is posted instead.
         AudioItem audioItem = gettingTrackInfoItem;
         if (audioItem != null) {

            boolean isStream = audioItem.getType().isLiveStream();
            // Streams are queried for metadata unless their location equals failedUrl; in that
            // case empty stream info is shown at once.
            if (isStream) {
               // A stream whose location equals failedUrl, or a null location, skips the network
               // lookup and shows empty stream info.
               String newItem = audioItem.getUri();
               if (isNewFailedUrl(newItem)) {
                  gettingTrackInfoItem = audioItem;
                  Radio75022TrackListener resolveListener = new Radio75022TrackListener(this,
                        audioItem);
                  MetadataTask resolveTask = new MetadataTask(resolveListener);
                  trackInfoTask = resolveTask;
                  resolveTask.execute(audioItem.getUri());
               }
               else {
                  // same location as the last bad one; show empty stream info
                  showTrackInfoAsync(audioItem, StreamInfo.empty());
               }
            }
            else {
               gettingTrackInfoItem = audioItem;
               Radio75022MetadataListener taskResult = new Radio75022MetadataListener(this, audioItem);
               // Assets are opened from the app's assets, under the playlist's folder when it has
               // a non-empty one. For example, folder "music" and file "a.mp3" open "music/a.mp3".
               if (audioItem.isAsset()) {
                  AssetInfoTask metadataTask = new AssetInfoTask(taskResult);
                  trackInfoTask = metadataTask;
                  try {
                     String fileName = audioItem.getUri();
                     String folder = playlist != null ? playlist.getFolder() : null;
                     String filePath = (folder != null && !"".equals(folder)) ? (folder
                           + "/" + fileName) : fileName;
                     AssetFileDescriptor afd = getAssets().openFd(filePath);
                     metadataTask.execute(afd);
                  }
                  catch (IOException ex) {
                     // When the asset cannot be opened, the task and pending item are cleared and
                     // a runnable for the item is posted to the handler.
                     ex.printStackTrace();
                     trackInfoTask = null;
                     gettingTrackInfoItem = null;
                     if (handler != null) {
                        handler.post(new Radio75022PlayRunnable(this, audioItem));
                     }
                  }
               }
               else {
                  // Items that are neither streams nor assets are read by their URI.
                  MetadataLoadTask metadataTask = new MetadataLoadTask(taskResult);
                  trackInfoTask = metadataTask;
                  metadataTask.execute(audioItem.getUri());
               }
            }
         }
         else {
            if (handler != null) {
               handler.post(new Radio75022ErrorToast(Radio75022.this));
            }
         }
      }

   }

   /**
    * True only for a non-null location that differs from failedUrl. While failedUrl is null, every
    * non-null location counts as new.
    */
   boolean isNewFailedUrl(String audioItem) {

      return audioItem != null && !audioItem.equals(failedUrl);

   }

   /**
    * Clears the pending load before posting, so a state save in between no longer records an item
    * being fetched. The dialog opens in the posted runnable.
    */
   void showTrackInfoAsync(AudioItem audioItem, StreamInfo streamInfo) {
      trackInfoTask = null;
      gettingTrackInfoItem = null;
      if (handler != null) {
         handler.post(new Radio75022PlayTrackRunnable(this, audioItem, streamInfo));
      }
   }

   @Override
   protected void onRestart() {
      // Coming back from the background re-syncs an expandable playlist with the manager's state.
      // EXPANDED expands again, and SAVED reloads, accepting a copy up to a day old. Any other
      // state waits for the manager's broadcasts.
      super.onRestart();
      if (playlistIsExpandable) {
         ActivityLifecycleHelper.onRestart();
         PlaylistStatus status = Radio75022_PlaylistManager.getStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
         }
      }
   }

   /**
    * Selects listIndex locally, then hands the whole playlist to the service and starts it with a
    * play intent. The item is read from the list adapter, so updateListView must have set the
    * adapter before this runs.
    */
   void playTrackAt(int listIndex) {

      if (playlist != null) {
         playlist.setCurrentIndex(listIndex);
      }
      AudioItem item = (AudioItem)getListAdapter().getItem(listIndex);
      if (item != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setAutoPlay(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this,
               audioService.getClass());
         intent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", listIndex);
         startService(intent);
         // Cleared so that updatePlaybackUi looks the title view up again and refills it with the
         // service's now-playing text.
         trackTitleView = null;
         // When not yet bound, it binds with the same intent. Otherwise it refreshes the controls
         // now.
         if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            updatePlaybackUi();
         }
      }
   }

   void showToast(String toastString) {

      // Null or empty text shows nothing.
      if (toastString != null && toastString.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(toastString);
            toast.show();
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {

      super.onRestoreInstanceState(savedInstanceState);
      // Only stores the list state. onResume applies it once the list can take it.
      listState = savedInstanceState.getParcelable(STATE_LIST);

   }

   @Override
   protected void onResume() {

      super.onResume();
      // Applied once, then cleared, so later resumes keep the current scroll.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      ActivityLifecycleHelper.onResume(this);

   }

   @Override
   public void onSaveInstanceState(Bundle outState) {

      super.onSaveInstanceState(outState);
      ListView lv = getListView();
      listState = lv.onSaveInstanceState();
      outState.putParcelable(STATE_LIST, listState);
      if (gettingTrackInfoItem != null) {
         outState.putParcelable(GETTING_TRACK_INFO, gettingTrackInfoItem);
      }
      outState.putString(GOT_7_HTML, failedUrl);
      outState.putBoolean(TRACK_INFO, showingTrackInfo);
      // The scroll offset is read from the live dialog only while track info is showing. Otherwise
      // nothing is written, and onCreate restores 0.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            scrollY = scrollView.getScrollY();
            outState.putInt(TRACK_INFO_SCROLL, scrollY);
         }
      }
      outState.putString(TRACK_INFO_TITLE, trackTitle);
      outState.putString(TRACK_INFO_ALBUM, trackAlbum);
      outState.putString(TRACK_INFO_ARTIST, trackArtist);
      outState.putString(TRACK_INFO_GENRE, trackGenre);
      outState.putString(TRACK_INFO_COMMENT, trackComment);
      outState.putString(TRACK_INFO_DESCRIPTION, trackDescription);
      outState.putBoolean(PROGRESS_WHEN_READY, progressWhenReady);
      outState.putBoolean(REFRESH_ACTION, needRefreshAction);
      outState.putBoolean(EXPANDABLE, playlistIsExpandable);
      outState.putString(STATUS_TEXT, statusText);

   }

   @Override
   protected void onStart() {

      super.onStart();

      ActivityLifecycleHelper.onStart(this);

      ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);

      // Binds at most once per start, and onStop resets both flags.
      if (!serviceBound && !serviceBindRequested) {
         serviceBindRequested = true;
         Intent intent = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, this,
               AudioService.class);
         intent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
         bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
      }

      if (audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio75022$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, intentFilter);
         }
      }

      if (playlistManagerReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Radio75022$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, intentFilter);
         }
      }

      // Refreshes the controls in case playback changed while the screen was stopped. Nothing
      // changes until a bound service is playing this playlist.
      updatePlaybackUi();

   }

   @Override
   protected void onStop() {

      super.onStop();

      // The playlist is saved only while the manager is neither saving nor expanding, so a new
      // save does not start while one of those is running.
      if (playlistIsExpandable) {
         if (!Radio75022_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
         }
      }

      // Cancels any cache task still running, passing true so it may be interrupted.
      if (cacheTask != null) {
         cacheTask.cancel(true);
         cacheTask = null;
      }

      if (timeBlink != null) {
         timeBlink.stop();
      }

      // Unbinds whenever bindService was called, even if the connection never arrived. Both flags
      // are reset so the next onStart binds again.
      if (serviceBound || serviceBindRequested) {
         unbindService(playbackConnection);
         serviceBound = false;
         serviceBindRequested = false;
      }

      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }

      // The title view and seek bar are looked up again after a restart. Hiding the spinner also
      // clears progressWhenReady.
      trackTitleView = null;
      seekBar = null;
      hideRefreshProgress();

      ActivityLifecycleHelper.onStop(this);

   }

   final void setTrackTitle(String aTitle) {
      // The text is kept in statusText even when no view is found, so onSaveInstanceState can save
      // it.
      statusText = aTitle;
      if (trackTitleView == null) {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(aTitle);
      }
   }

   /**
    * Builds a new playlist from the path, publishes it as the manager's current playlist, then
    * asks the manager to expand it from the four resource arrays and save it to the JSON file. The
    * result comes back as a PLAYLIST_EXPANDED broadcast. When the build returns null, the screen
    * shows a toast and rebinds the list with the playlist it already has.
    */
   final void expandPlaylist() {

      Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.action.EXPAND", null,
            getApplicationContext(),
            Radio75022_PlaylistManager.class);

      PlaylistExpander playlistExpander = new PlaylistExpander(this);
      Playlist newPlaylist = playlistExpander
            .setPath("Radio75022/radio_playlist_399342_260045_75022")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
      if (newPlaylist != null) {
         Radio75022_PlaylistManager.setCurrentPlaylist(newPlaylist);
         intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID",
               R.array.Radio75022_track_files);
         intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Radio75022_track_titles);
         intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Radio75022_track_descriptions);
         intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Radio75022_track_types);

         intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75022_playlist.json");
         intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showRefreshProgress();
      }
      else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateListView(getListView());
      }

   }

   /**
    * Prefers the local playlist's mode, then the service's mode, then SEQUENTIAL when neither
    * exists.
    */
   final PlaylistMode getPlaylistMode() {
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

   // Fixed options of this screen; callers ignore the result of showsElapsedTime.
   static boolean showsElapsedTime() {
      return true;
   }

   static RepeatMode getDefaultRepeatMode() {
      return RepeatMode.OFF;
   }

   private void savePlayerState() {

      // Records the first visible row and its top offset, which is negative when that row is
      // partly scrolled out. For example, row 3 scrolled 20 px up saves 3 and -20. The playlist's
      // player state and index are saved alongside.
      int listIndex = getListView().getFirstVisiblePosition();
      View firstElementOfList = getListView().getChildAt(0);
      int listTop = (firstElementOfList == null) ? 0 : firstElementOfList.getTop();
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", listTop);
            if (playlist != null) {
               editor.putString(PREVIOUS_PLAYER_STATE, playlist.getPlayerState().name());
               editor.putInt(CURRENT_TRACK_INDEX, playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }

   }

   /**
    * False whenever either side is null. Callers that see true can therefore use audioService
    * without another check.
    */
   final boolean isPlayingPlaylist() {

      boolean isPlayingPlaylist = false;
      if (audioService != null && playlist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         isPlayingPlaylist = playlist.matches(servicePlaylist);
      }
      return isPlayingPlaylist;

   }

   private void showRefreshProgress() {
      // With the menu item present, the spinner replaces its icon. Otherwise the request is
      // remembered for onCreateOptionsMenu.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressWhenReady = false;
      }
      else {
         progressWhenReady = true;
      }
   }

   final void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      progressWhenReady = false;
   }

   final void updatePlaybackUi() {

      // Acts only when the service is playing this screen's playlist. It fills the title once,
      // shows the elapsed time, or "0:00" when the position is -1 or no track is current, and
      // starts the one-second tick while playing.
      if (audioService != null && isPlayingPlaylist()) {
         if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }
            int progress = audioService.getPosition();
            if (progress != -1) {
               setTimeText(TimeFormatter.format(progress));
            }
            else {
               setTimeText("0:00");
            }
            if (audioService.isPlaying() && currentTimeView != null) {
               currentTimeView.postDelayed(updateTimeRunnable, 1000L);
            }
         }
         else {
            setTimeText("0:00");
         }
         updatePlayPauseButtons(audioService.isPlaying());
      }

   }

   void setTimeText(String timeString) {
      if (currentTimeView == null) {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(timeString);
      }
   }

   void updatePlayPauseButtons(boolean isPlaying) {

      // Pause is shown only while this playlist is playing. In every other case play is shown, so
      // exactly one of the two is visible when both buttons exist.
      boolean showPause = isPlaying && isPlayingPlaylist();
      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         if (showPause) {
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
         if (showPause) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }

   }

   /**
    * Publishes the local playlist as the manager's current one before sending SAVE, because the
    * intent carries only the file name.
    */
   final void savePlaylist() {

      Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.action.SAVE", null, this,
            Radio75022_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75022_playlist.json");
      Radio75022_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);

   }

}
