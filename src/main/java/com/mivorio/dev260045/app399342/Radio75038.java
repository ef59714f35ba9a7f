/*
 * Shows a fixed radio playlist in a list and drives playback through a bound AudioService, with
 * downloads through AudioCacheService and ringtones through SetRingtoneService. The playlist is
 * either built directly from resource arrays or, when expandable, loaded, expanded and saved by
 * the Radio75038_PlaylistManager service. That service exchanges the playlist through its static
 * current-playlist slot and reports back by broadcast. onStart binds the audio service and
 * registers three receivers that update the controls; onStop saves, unbinds, unregisters and drops
 * cached views so they are looked up again. Track information flows from a context menu choice
 * through pendingTrackItem, a progress dialog and a background task into the info dialog.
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
 * This activity plays audio files selected from a list using a playlist. It uses {@link AudioService} to play audio.
 */
public class Radio75038 extends SherlockListActivity implements View.OnClickListener {

	// Dialog IDs
	static final int PROGRESS_DIALOG = 0;
	/**
	 * Dialog IDs passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	static final int TRACK_INFO_DIALOG = 2;
	static final int GET_TRACK_INFO_DIALOG = 3;

	// Other constants
	private static final String LAST_BAD_HTML_STATE = "LastBad7Html";
	/**
	 * Bundle keys written by onSaveInstanceState and read back by onCreate; renaming one loses
	 * that value across a restart.
	 */
	private static final String GETTING_TRACK_INFO_STATE = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO_STATE = "ShowingTrackInfo";
	private static final String TRACK_INFO_SCROLL_POSITION_STATE = "TrackInfoScrollY";
	private static final String TRACK_INFO_TITLE_STATE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_STATE = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_STATE = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_STATE = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_STATE = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_STATE = "TrackInfoDescription";
	private static final String REFRESH_PROGRESS_STATE = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_STATE = "NeedRefreshAction";
	private static final String EXPANDABLE_STATE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_STATE = "StatusText";

	private static boolean sInitialized = true;
	/**
	 * Shared by all instances; onCreate resolves the "classic" theme through it for the action bar
	 * setup.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	// The current theme ID.
	int themeId = -1;

	/** The playlist to play */
	Playlist playlist;

	/** The service that plays audio files */
	AudioService audioService;

	/** The service that caches audio files */
	AudioCacheService audioCacheService;

	/** Is the activity bound to the audio service? */
	boolean serviceBound = false;

	/** Is the activity binding to the audio service? */
	private boolean serviceBinding = false;

	/** Progressbar that shows the progress of the current track */
	SeekBar seekBar;

	/** Displays the current track's current time */
	TextView currentTimeView;

	/**
	 * Cached control views, looked up lazily with findViewById by onCreate and
	 * updatePlayPauseButtons.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImageView;

	// State variables
	/** Can ringtones be set? */
	private boolean ringtoneAllowed = false;
	/** Can notification sounds be set? */
	private boolean notificationSoundAllowed = false;
	/** Can alarm sounds be set? */
	private boolean alarmSoundAllowed = false;
	/** Can tracks be shared on social networks? */
	private boolean shareAllowed = true;
	/** Is the share action enabled? */
	private boolean shareActionEnabled = false;
	boolean blinkVisible = false;

	/** Runnable to periodically update the track's time */
	Runnable positionUpdater = new Radio75038ProgressUpdateRunnable(this);

	/**
	 * Created on the thread that constructs the activity, so runnables posted by postTrackInfo and
	 * onPrepareDialog run on that thread's looper.
	 */
	private final Handler uiHandler = new Handler();

	/** Toast that gives the user status information */
	private Toast statusToast = null;
	/** Receiver for messages from the audio service */
	private Radio75038$AudioServiceReceiver audioServiceReceiver;
	/** View that shows the currently playing track */
	private TextView trackTitleView;
	/** The preferred player type for custom audio files */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/** Receiver for the result of setting the ringtone */
	private Radio75038$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Registered in onStart and unregistered and nulled in onStop, so each start registers it
	 * once.
	 */
	private Radio75038$PlaylistManagerReceiver playlistManagerReceiver;

	// State values
	boolean firstLoad;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean configChanging;
	/**
	 * List scroll state: saved by onSaveInstanceState, put here by onRestoreInstanceState, and
	 * applied once in onResume before being cleared.
	 */
	private Parcelable listState;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio75038CacheRefreshTask asyncLoadTask;

	// Error checking
	volatile String lastBadHtml;
	/**
	 * Item whose info is being fetched. It is set by the track-info menu choice, cleared when a
	 * result is posted, and saved in the bundle so a restart knows a fetch was under way.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info task, cancelled in onDestroy and cleared by postTrackInfo.
	 */
	BackgroundTask trackInfoTask;

	/**
	 * Track info dialog contents: setTrackInfo fills them, onPrepareDialog shows the non-empty
	 * ones, and the bundle carries them across restarts.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Inflated by onCreateDialog for the info dialog and kept for onPrepareDialog and for saving
	 * the scroll position.
	 */
	private View trackInfoView;

	/**
	 * Refresh item of the options menu, or null when the menu has no refresh action or has not
	 * been created yet.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Last text given to setTrackTitle, kept even without a title view and saved in the bundle.
	 */
	String statusText;
	private boolean playlistExpandable;
	/**
	 * Set when expanding progress was requested before the menu existed, so that
	 * onCreateOptionsMenu can show it.
	 */
	private boolean refreshProgressPending;
	/**
	 * Whether the refresh item stays in the options menu; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	BackgroundTask playlistLoadTask;
	boolean pendingRefresh;
	/**
	 * Started only by the Paused state broadcast and after a load into a paused service; stopped
	 * by other states and in onStop.
	 */
	PositionPoller timeBlink = new PositionPoller(new RadioBlinkRunnable(this));
	private int displayRotation = -1;
	/**
	 * Added to every list position to get a playlist index; with its default of 0 the two are
	 * equal.
	 */
	private int pageOffset;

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
	 * Builds the listening-to text for an item: the title, then any of artist, album and year in
	 * parentheses joined by commas, then the URI when it is shareable. For title "Song", artist
	 * "Ann" and album "Live" the inner text is "Song (Ann, Live)". An item with no title uses its
	 * URI alone, and a null item gives an empty inner text.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String primaryText = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				primaryText = title;
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					primaryText += " (";
					if (hasArtist) {
						primaryText += artist;
						if (hasAlbum) {
							primaryText += ", " + album;
						}
						if (hasYear) {
							primaryText += ", " + year;
						}
					} else if (hasAlbum) {
						primaryText += album;
						if (hasYear) {
							primaryText += ", " + year;
						}
					} else if (hasYear) {
						primaryText += year;
					}
					primaryText += ")";
				}
				// The shareable URI is appended only after a title; the untitled branch below
				// shows the URI in any case.
				if (audioItem.isUriShareable()) {
					String secondaryText = audioItem.getUri();
					if (primaryText.length() > 0) {
						primaryText += " ";
					}
					primaryText += secondaryText;
				}
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					primaryText = audioItem.getUri();
				}
			}

		}
		// The inner text is formatted into the listening_to string resource, so the result is
		// never the bare title.
		return getString(R.string.listening_to, primaryText);
	}

	/**
	 * Set the selected audio item as the specified type of sound
	 * 
	 * @param position
	 *            that item's position in the list
	 * @param type
	 *            RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM
	 */
	private void setAsSound(int position, int type) {
		// Checks run in order: external storage mounted, a playlist, a valid index with an item,
		// and an item that is not a live stream. Each failure shows its own long toast.
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (isWifiOnlyDevice() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent ringtoneIntent = new Intent(Radio75038.this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", audioItem);
						ringtoneIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					} else {
						String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				} else {
					String msg = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			} else {
				String msg = getString(R.string.error_no_playlist);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds.
	 * The result arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent getPlaylistIntent = new Intent("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.action.LOAD",
				null, this, Radio75038_PlaylistManager.class);
		getPlaylistIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", "Radio75038_playlist.json");
		getPlaylistIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(getPlaylistIntent);
	}

	/**
	 * Update the list view with the current playlist
	 */
	void updateListView(ListView lv) {
		// Creates the adapter on first use and otherwise swaps its playlist, then restores the
		// scroll position saved by savePlaylistState.
		if (lv != null) {

			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio75038));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// On a fresh start, once both a playlist and the service exist, track 0 auto-plays if
			// the service is idle, or if it is stopped while holding another playlist (&& binds
			// tighter than ||). firstLoad stays true until both exist, so a later call can still
			// auto-play.
			if (firstLoad && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isStopped() && !playingThisPlaylist) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	/**
	 * Clears the task and pending item before posting, so a state save after this point does not
	 * restart the fetch, then hands the result to the UI thread.
	 */
	void postTrackInfo(AudioItem item, StreamInfo status) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (uiHandler != null) {
			uiHandler.post(new Radio75038PlayTrackRunnable(this, item, status));
		}
	}

	/**
	 * Fill the track info fields from an audio item and its stream information.
	 */
	void setTrackInfo(AudioItem item, StreamInfo info) {
		// StreamInfo.empty() is compared by identity, so only that exact instance counts as no
		// info. With info, a non-empty song title is appended after two line separators: "Station"
		// plus "Tune" gives "Station", a blank line, then "Tune". A status of 0 reads as offline
		// and any other value as online.
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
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
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Set the mode of a playlist (shuffle or sequential) and notify the user.
	 * 
	 * @param mode
	 *            The desired playlist mode
	 * @param msg
	 *            The message to show the user
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		// The mode is applied to both the activity's playlist and the service's, which can be
		// different objects. Its name is stored in the shared AudioActivity preferences.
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
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Set the repeat mode of the playlist and notify the user.
	 * 
	 * @param mode
	 *            The desired repeat mode
	 * @param msg
	 *            The message to show the user
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		// Same pattern as setPlaylistMode: the service, the local playlist, then the REPEAT_MODE
		// preference. The toast is skipped for null or empty messages.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Show Play or Pause button, depending on whether the audio service is playing or not
	 * 
	 * @param playing
	 *            Is the audio service playing or not?
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Play is hidden and pause shown only when playing is true and this screen's playlist is
		// the service's; a playing service on another playlist still shows play.
		boolean playingThisPlaylist = false;
		if (playing) {
			playingThisPlaylist = isPlayingThisPlaylist();
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Is the file for this URI present in the audio cache?
	 */
	boolean isCached(String uri) {
		// True only with a bound cache service, a non-empty URI, and an existing file at the
		// service's path for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Is it okay to check the HTML for this URL?
	 * 
	 * @param url
	 *            The URL
	 * @return True if it's okay, False if it's not. If the URL is not in the last bad HTML this returns true.
	 */
	boolean isDifferentFromLastHtml(String url) {
		// A null URL returns false, so no fetch is started for it.
		return (url != null && !url.equals(lastBadHtml));
	}

	/**
	 * Play the selected track
	 * 
	 * @param position
	 *            The track's position in the playlist
	 */
	void playTrack(int position) {
		// The adapter must already be set, since the item is read from it. The playlist is handed
		// to the service before the play intent so TRACK_INDEX refers to it. If the service is not
		// yet bound, the same intent is used to bind.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent playTrackIntent = new Intent(audioService.getPlayAction(), null, Radio75038.this, audioService.getClass());
			playTrackIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", position);
			startService(playTrackIntent);
			trackTitleView = null; // Pick up new view at next update
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playTrackIntent, audioConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}

	}

	/**
	 * Show a quick message to the user
	 * 
	 * @param msg
	 *            The message to show
	 */
	void showToast(String msg) {
		// One toast is reused, so a new message replaces the shown one instead of queuing behind
		// it.
		if (msg != null && msg.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}

	/**
	 * Get a string representation of an Android sound type
	 * 
	 * @param soundType
	 *            One of RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM
	 */
	private String getSoundTypeName(int soundType) {
		// Any type other than the three RingtoneManager constants throws IllegalArgumentException.
		String result = null;
		switch (soundType) {
			case RingtoneManager.TYPE_ALARM :
				result = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE :
				result = getString(R.string.ringtone);
				break;
			default :
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return result;
	}

	/**
	 * Update the time display of the current track
	 * 
	 * @param time
	 *            A formatted string that represents the time of the current track
	 */
	void setCurrentTime(String time) {
		// The view is looked up lazily; without a time view the call does nothing.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	final void setTrackTitle(String title) {
		// statusText is stored first so the title survives in the bundle even when the view does
		// not exist yet.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Connection to the audio service
	 */
	private ServiceConnection audioConnection = new Radio75038AudioServiceConnection(this);

	/**
	 * Connection to the cache service
	 */
	private ServiceConnection audioCacheConnection = new RadioCacheConnection(this);

	/**
	 * Expand the playlist by adding additional folders to it.
	 */
	final void expandPlaylist() {
		// The skeleton playlist is published through setCurrentPlaylist before the service starts,
		// and the intent carries only resource array IDs and the file name. With
		// SAVE_AFTER_EXPANDING the manager saves the result. PLAYLIST_EXPANDED or ERROR later
		// hides the progress shown here.
		Intent expandIntent = new Intent("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio75038_PlaylistManager.class);
		Playlist intentPlaylist = new PlaylistExpander(this)
				.setPath("Radio75038/radio_playlist_399342_260045_75038")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName()).build();
		if (intentPlaylist != null) {
			Radio75038_PlaylistManager.setCurrentPlaylist(intentPlaylist);
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio75038_track_files);
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio75038_track_titles);
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio75038_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio75038_track_types);
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
					"Radio75038_playlist.json");
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showExpandingProgress();
		} else {
			// If no playlist could be built, the current one is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Get this activity's playlist mode. The fixed mode is used; the playlist's or the audio service's mode would only
	 * be used if it were not set.
	 * 
	 * @return The playlist mode
	 */
	final PlaylistMode getPlaylistMode() {
		// Looks first at the activity's playlist, then at the service's mode, and falls back to
		// SEQUENTIAL.
		PlaylistMode retVal = null;
		if (retVal == null) {
			if (playlist != null) {
				retVal = playlist.getPlaylistMode();
			} else if (audioService != null) {
				retVal = audioService.getPlaylistMode();
			} else {
				retVal = PlaylistMode.SEQUENTIAL;
			}
		}
		return retVal;
	}

	/** Save current playlist state to a SharedPreferences */
	private void savePlaylistState() {
		// Stores the first visible row and its pixel top: with row 5 scrolled 12 pixels past the
		// top, listTop is -12, and updateListView restores it with setSelectionFromTop(5, -12).
		// The player state and current track are stored too when a playlist exists.
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int listTop = (listItem == null ? 0 : listItem.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}

	}

	final boolean isPlayingThisPlaylist() {
		// Used as the gate for service-driven UI: false when unbound or without a playlist.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Looks at the phone type.
	 * 
	 * @return True if the phone type is anything but none, or if the telephony service is unavailable.
	 */
	private boolean isWifiOnlyDevice() {
		// Returns true when no telephony manager is available or the phone type is anything but
		// PHONE_TYPE_NONE.
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Picks the share text in order. First comes the service's now-playing text, unless it is the
	 * no-track string, plus any shareable URI. Next is the playlist's current item via
	 * buildNowPlayingText, and last the listening_to string with the action bar title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShareable()) {
				String secondaryText = audioItem.getUri();
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += secondaryText;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ActionBarHelper.getTitle(Radio75038.this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	private void showExpandingProgress() {
		// Without a menu item yet, the request is remembered and replayed by onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Always clears the pending flag, so a later menu creation does not bring the progress back.
	 */
	final void hideExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/**
	 * Does nothing unless this playlist is the service's. The title is fetched only when the title
	 * view was dropped by playTrack or onStop. A position of -1 shows "0:00", and a playing
	 * service schedules positionUpdater one second later on the time view.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			// Show the audio service's current status
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setCurrentTime(TimeFormatter.format(seekPosition));
				} else {
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000);
				}

			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The SAVE intent holds only the file name, so the playlist is published through
	 * setCurrentPlaylist before the service is started.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.action.SAVE",
				null, this, Radio75038_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
				"Radio75038_playlist.json");
		Radio75038_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the service's current track selected when both
	 * playlists have the same ID.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds a different playlist object that matches the new one, its current
		// track is carried over. The old index is kept if it still points at the service's current
		// item; otherwise the item is searched in the new playlist by equality and then by URI.
		// For example, a current item moved from index 3 to index 5 is found at 5. A service
		// playlist that does not match returns early without being replaced.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.getEmpty();
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int currentItemIndex = servicePlaylist.getCurrentIndex();
					if (currentItemIndex == -1
							|| !java.util.Objects.equals(servicePlaylist.getItem(currentItemIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentItemIndex = newPlaylist.indexOf(currentItem);
							if (currentItemIndex == -1) {
								currentItemIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentItemIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentItemIndex)) {
						newPlaylist.setCurrentIndex(currentItemIndex);
					}
				}
				// The service's player state is copied whether or not an index was carried over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist yet.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The helper runs before the default handling closes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View inView) {
		if (inView != null) {
			int viewId = inView.getId();
			// Play hands the playlist to the service first so the index sent as TRACK_INDEX refers
			// to it; with no playlist, index 0 is sent.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playTrackIntent = new Intent(audioService.getPlayAction(), null, Radio75038.this,
							audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					playTrackIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", trackIndex);
					playTrackIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
					startService(playTrackIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio75038.this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getStopAction(), null, Radio75038.this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.prev) {
				// Behavior depends on whether this playlist is playing
				if (isPlayingThisPlaylist()) {
					Intent previousTrackIntent = new Intent(audioService.getPreviousAction(), null, Radio75038.this,
							audioService.getClass());
					startService(previousTrackIntent);
				} else if (playlist != null) {
					// Without a matching service playlist only the local index moves and the list
					// is redrawn; nothing starts playing.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				// Behavior depends on whether this playlist is playing
				if (isPlayingThisPlaylist()) {
					Intent nextTrackIntent = new Intent(audioService.getNextAction(), null, Radio75038.this,
							audioService.getClass());
					startService(nextTrackIntent);
				} else if (playlist != null) {
					// A MANUAL advance on the local playlist only; the service is not contacted.
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			// Shuffle button
			else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between the two modes based on the effective mode from getPlaylistMode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			// Repeat button
			else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF when
				// there is no playlist.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
					case OFF :
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default :
						break;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// Menu items carry the raw list position as their ID (see onCreateContextMenu), so
		// pageOffset is added to get the playlist index; the group ID picks the action.
		int position = item.getItemId();
		if (position != -1) {
			position += pageOffset;
			switch (item.getGroupId()) {
				case 1 :
					// The allow flags are checked again here, as in onCreateContextMenu.
					if (ringtoneAllowed) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2 :
					if (notificationSoundAllowed) {
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3 :
					if (alarmSoundAllowed) {
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Share - create an intent to share the audio item
					if (shareAllowed) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String shareText = buildNowPlayingText(audioItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to,
											ActionBarHelper.getTitle(Radio75038.this, themeId));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								String msg = getString(R.string.error_could_not_get_selected_item);
								Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
							}
						} else {
							String msg = getString(R.string.error_no_playlist);
							Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				case 11 :
					// Cache the item
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Only downloadable, non-live items are cached, either directly through
						// the bound cache service or with a DOWNLOAD intent that starts it. This
						// group requests autoplay; group 12 does not.
						if (audioItem != null && audioItem.isDownloadable()
								&& !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 12 :
					// Cache the item
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 13 :
					// Get cache status
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// Cancels any download for the item's URI; needs a bound cache
							// service.
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 6 :
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// The item is stored for onPrepareDialog, which starts the fetch when
							// the progress dialog is shown.
							pendingTrackItem = audioItem;
							showDialog(GET_TRACK_INFO_DIALOG);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean needsRefresh = true;
						// For the service's current track the player is released before the cached
						// progress is reset to 0. For any other track only the progress is reset.
						// Without a cache service nothing changes and the list is not redrawn.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.release();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						} else {
							needsRefresh = false;
						}
						if (needsRefresh) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19 :
					// Delete cached item
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DELETE", null,
										this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", audioItem.getUri());
								startService(downloadIntent);
							}
						}
					}
					break;
				case 14:
				case 15:
					playTrack(position);
					break;
				case 16 :
					if (audioService != null && playlist != null) {
						// Pause and stop act only on the track the service is currently on in this
						// playlist.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(
									new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case 17 :
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(
									new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				default :
					// Unknown groups return the superclass result directly instead of reporting
					// handled.
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.audio_list);
		// The control bar is inflated into a stub in the list layout; if inflation yields nothing,
		// the stub is hidden.
		ViewStub vStub = (ViewStub) findViewById(R.id.music_controls);
		if (vStub != null) {
			vStub.setLayoutResource(R.layout.radio_controls);
			vStub.setInflatedId(-1);
			View infl = vStub.inflate();
			if (infl == null) {
				vStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) infl.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Color isn't properly formatted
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
		if(stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// The theme is resolved once per instance, before the action bar is themed.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setup(bar, false, sThemeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(Radio75038.this, bar, themeId);
		}

		ListView lv = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		backgroundImageView = (ImageView)findViewById(R.id.background_image);
		if(backgroundImageView != null) {
			ImageLoader.loadResource(backgroundImageView, getResources() , R.drawable.radio75038_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean gettingTrackInfo = false;
		// Restores the track info, pending fetch, title and menu flags written by
		// onSaveInstanceState; a non-null pending item means a fetch was running.
		if (state != null) {
			showingTrackInfo = state.getBoolean(SHOWING_TRACK_INFO_STATE);
			lastBadHtml = state.getString(LAST_BAD_HTML_STATE);
			pendingTrackItem = state.getParcelable(GETTING_TRACK_INFO_STATE);
			if (pendingTrackItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = state.getString(TRACK_INFO_TITLE_STATE);
			trackInfoAlbum = state.getString(TRACK_INFO_ALBUM_STATE);
			trackInfoArtist = state.getString(TRACK_INFO_ARTIST_STATE);
			trackInfoYear = state.getString(TRACK_INFO_YEAR_STATE);
			trackInfoShoutcast = state.getString(TRACK_INFO_SHOUTCAST_STATE);
			trackInfoDescription = state.getString(TRACK_INFO_DESCRIPTION_STATE);
			trackInfoScrollY = state.getInt(TRACK_INFO_SCROLL_POSITION_STATE, 0);
			statusText = state.getString(STATUS_TEXT_STATE);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshProgressPending = state.getBoolean(REFRESH_PROGRESS_STATE);
			needRefreshAction = state.getBoolean(NEED_REFRESH_ACTION_STATE);
			playlistExpandable = state.getBoolean(EXPANDABLE_STATE);
		}

		// Auto-play in updateListView happens only on a fresh start, not after a restore.
		firstLoad = state == null;

		// While the manager is already loading or expanding, no new request is made; its broadcast
		// will deliver the playlist, and only the progress is shown again.
		if(Radio75038_PlaylistManager.isLoadingOrExpanding(this)) {
			if(state == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio75038_track_types, R.array.Radio75038_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Radio75038_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio75038_track_types, R.array.Radio75038_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes a maximum age of one day (24 * 60 * 60 * 1000 = 86,400,000 ms), or 0
				// while track info is shown or being fetched.
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 24 * 60 * 60 * 1000 : 0);
			}
			else {
				// A non-expandable playlist is built synchronously from the resource arrays and
				// shown at once.
				playlist = new PlaylistExpander(this).setPath("Radio75038/radio_playlist_399342_260045_75038")
						.addTracks(this, R.array.Radio75038_track_files, R.array.Radio75038_track_titles, R.array.Radio75038_track_descriptions, R.array.Radio75038_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				updateListView(lv);
			}
		}

		// Hardware volume keys adjust music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ActivityTracker.track(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View,
	 * android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The offset is added only to look up the item. Every menu item keeps the raw list
		// position as its ID, which onContextItemSelected converts again.
		int position = info.position + pageOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires isWifiOnlyDevice, matching the check in setAsSound.
			if (ringtoneAllowed && isWifiOnlyDevice()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
			case PROGRESS_DIALOG :
				result = DialogFactory.create(this);
				break;
			case TRACK_INFO_DIALOG :
				// The inflated view is kept in trackInfoView, since onPrepareDialog fills it each
				// time the dialog is shown.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio75038ClickDismissListener(this))
						.setOnCancelListener(new Radio75038CancelDismissListener(this)).create();
				break;
			case GET_TRACK_INFO_DIALOG :
				ProgressDialog pd = new ProgressDialog(this);
				result = pd;
				pd.setMessage(this.getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new Radio75038CancelTaskListener(this));
				break;
			default :
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text reflects the track when the
		// menu is created.
		if (shareActionEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if(menuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
				if(shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set; a progress request made
		// before the menu existed is applied here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showExpandingProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		// The info task is cancelled and references dropped; the background image's drawables are
		// cleared so the view lets go of them.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int,
	 * long)
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// Negative positions are ignored.
		int trackPosition = position + pageOffset;
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(lv, v, position, id);
	}

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// The shuffle items leave handled false, so they also reach ActionBarHelper and the
			// superclass.
			case R.id.shuffle_mode_on :
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off :
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off :
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track :
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.stop :
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh :
				// The scroll position is saved first because expanding replaces the list contents,
				// and updateListView restores it.
				savePlaylistState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share :
				Intent sendIntent = createShareIntent();
				startActivity(sendIntent);
				handled = true;
				break;
			default :
				break;
		}
		handled = handled || ActionBarHelper.handleOptionsItem(this, item);
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// List scroll, player state and current track go to preferences each time the activity
		// leaves the foreground.
		savePlaylistState();
		configChanging = false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Each section (artist, album, year, stream, description) shows its heading, line and
			// text only when its value is non-empty, and otherwise hides all three.
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The runnable is posted to the scroll view, so it runs after the text
							// set above is laid out.
							sv.post(new Radio75038ScrollToPositionRunnable(this, sv));
						}
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

			}
		} else if (id == GET_TRACK_INFO_DIALOG) {
			// Set up and start the BackgroundTask to show the stream/media information
			if (pendingTrackItem != null) {
				// Live streams whose URL equals lastBadHtml get empty info at once with no fetch;
				// other live streams fetch stream metadata by URL.
				if (pendingTrackItem.getType().isLiveStream()) {
					if (!isDifferentFromLastHtml(pendingTrackItem.getUri())) {
						postTrackInfo(pendingTrackItem, StreamInfo.empty());
					} else {
						Radio75038ItemLoadCallback callback = new Radio75038ItemLoadCallback(this, pendingTrackItem);
						trackInfoTask = new MetadataTask(callback);
						((MetadataTask) trackInfoTask).execute(new String[]{pendingTrackItem.getUri()});
					}
				} else {
					AudioItem localTrackItem = pendingTrackItem;
					pendingTrackItem = localTrackItem;
					Radio75038TrackInfoCallback callback = new Radio75038TrackInfoCallback(this,
							localTrackItem);
					// Files fetch metadata by URI. Assets open a descriptor, prefixing the
					// playlist folder when it is non-empty: folder "audio" and URI "a.mp3" open
					// "audio/a.mp3".
					if (!localTrackItem.isAsset()) {
						trackInfoTask = new MetadataLoadTask(callback);
						((MetadataLoadTask) trackInfoTask).execute(new String[]{localTrackItem.getUri()});
					} else {
						trackInfoTask = new AssetInfoTask(callback);
						try {
							String fileName = localTrackItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							((AssetInfoTask) trackInfoTask).execute(new AssetFileDescriptor[]{getAssets()
									.openFd(fileName)});
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// runnable built from the item is posted instead of a task result.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio75038TrackSetupRunnable(this,
										localTrackItem));
							}
						}
					}
				}
			} else {
				// With no pending item, a toast runnable is posted instead of starting a task.
				if (uiHandler != null) {
					uiHandler.post(new Radio75038TrackInfoToastRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists re-sync on restart: an EXPANDED status re-expands, and a SAVED
		// status reloads with a one-day maximum age.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio75038_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so later resumes keep the current scroll.
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change until the next onPause resets it.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.ListActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list state is put in the bundle and also kept in listState.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// Saved only while a fetch is under way; onCreate uses its presence to pass a maximum age
		// of 0 when loading.
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO_STATE, pendingTrackItem);
		}
		savedInstanceState.putString(LAST_BAD_HTML_STATE, lastBadHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO_STATE, showingTrackInfo);
		// The scroll position is read from the open dialog, and only then written to the bundle.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_POSITION_STATE, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE_STATE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM_STATE, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST_STATE, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR_STATE, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST_STATE, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION_STATE, trackInfoDescription);
		savedInstanceState.putBoolean(REFRESH_PROGRESS_STATE, refreshProgressPending);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION_STATE, needRefreshAction);
		savedInstanceState.putBoolean(EXPANDABLE_STATE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT_STATE, statusText);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		// playerType is refreshed from preferences on each start.
		playerType = PodcastPreferences.getPlaybackMode(this);
		// Bind to the audio service so it can be used later on.
		if (!serviceBound && !serviceBinding) {
			// serviceBinding stops a second bind while one is pending; onStop unbinds if either
			// flag is set.
			serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, Radio75038.this,
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);

		}
		// Receivers are registered only when null. onStop unregisters and nulls them, so each
		// start/stop pair registers each receiver once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio75038$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio75038$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio75038$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the controls up to date when the service is already bound and playing this
		// playlist.
		refreshPlaybackUi();

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save playlist to JSON file
		if (playlistExpandable && !Radio75038_PlaylistManager.isSavingOrExpanding(this)) {
			// No save is requested for non-expandable playlists or while the manager is already
			// saving or expanding.
			savePlaylist();
		}
		if(asyncLoadTask != null) {
			asyncLoadTask.cancel(true);
			asyncLoadTask = null;
		}

		if (timeBlink != null) {
			timeBlink.stop();
		}

		// Unbinds even while a bind is still pending, then clears both flags so onStart binds
		// again.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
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
		// Cached views are dropped so setTrackTitle, refreshPlaybackUi and the Stopped broadcast
		// look them up again.
		trackTitleView = null;
		seekBar = null;
		// Any expanding progress is hidden and its pending replay cleared.
		hideExpandingProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
	}
}
