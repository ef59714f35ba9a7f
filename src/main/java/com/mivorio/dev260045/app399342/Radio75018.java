/*
 * Drives a radio-station list screen: it builds or loads a playlist of tracks from resource
 * arrays, shows it in a list, and controls playback by sending play, pause, stop, next and
 * previous intents to a bound AudioService. Loading and expanding the playlist run in
 * Radio75018_PlaylistManager, whose results come back as broadcasts to receivers registered in
 * onStart and removed in onStop alongside the service binding. The package-private fields
 * (playlist, audioService, seekBar, statusText and others) are read and written by those receiver
 * classes. Scroll position and modes persist in SharedPreferences; dialog and title state persist
 * through the instance-state bundle.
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

public class Radio75018 extends SherlockListActivity implements android.view.View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Context-menu group ids; onContextItemSelected switches on the group, while each item's id
	 * carries the list position.
	 */
	private static final int CONTEXT_RINGTONE = 1;
	private static final int CONTEXT_NOTIFICATION = 2;
	private static final int CONTEXT_ALARM = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_TRACK_INFO = 6;
	private static final int CONTEXT_DOWNLOAD = 11;
	private static final int CONTEXT_DOWNLOAD_ONLY = 12;
	private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_PLAY = 14;
	private static final int CONTEXT_RESUME = 15;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_RESET_POSITION = 18;
	private static final int CONTEXT_DELETE_CACHED = 19;
	/**
	 * One day in milliseconds (24 * 60 * 60 * 1000), passed as the maximum age of the saved
	 * playlist file.
	 */
	private static final long DAILY_UPDATE_INTERVAL = 86400000L;
	/**
	 * Milliseconds before progressUpdater runs again while the service is playing.
	 */
	private static final int SEEKBAR_TICK_INTERVAL = 1000;

	private static boolean sFirstRunFlag = true;
	private static final String sPlaylistFilename = "Radio75018_playlist.json";
	private static final String sPlaylistPath = "Radio75018/radio_playlist_399342_260045_75018";
	/**
	 * Action of the intent used for the first bind to AudioService in onStart.
	 */
	private static final String sStartAction = "com.mivorio.dev260045.app399342.audio.action.START";
	private static ThemeHelper sThemeHelper = new ThemeHelper();
	/**
	 * Resolved once in onCreate; -1 means not yet resolved.
	 */
	int themeIndex = -1;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Radio75018$AudioServiceReceiver audioServiceReceiver;
	private Radio75018$SetRingtoneReceiver ringtoneReceiver;
	private Radio75018$PlaylistManagerReceiver playlistReceiver;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Track whose info is being looked up for the progress dialog; kept in the saved bundle so a
	 * recreated activity restarts the lookup.
	 */
	AudioItem pendingTrack;
	BackgroundTask trackInfoTask;
	private Radio75018CacheSyncTask metadataTask;
	/**
	 * Compared by isNewHtml with a live stream URI; an equal value skips the metadata fetch and
	 * shows empty stream info.
	 */
	volatile String lastBadHtml;
	SeekBar seekBar;
	TextView currentTimeView;
	private Toast statusToast = null;
	PlaylistLoadTask loadTask;
	Playlist playlist;
	AudioService audioService;
	private Parcelable listState;
	/**
	 * Last text passed to setTrackTitle; saved for recreation and tested by the receivers against
	 * the no-track string.
	 */
	String statusText;
	private TextView trackTitleView;
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner was requested before the options menu existed;
	 * onCreateOptionsMenu shows it once refreshMenuItem is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item; set from whether the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Switches for the context-menu actions: ringtone, notification and alarm sounds are off,
	 * sharing is on, and the share action-bar item is off.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = false;
	private ImageView backgroundImage;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the track-info dialog, saved in onSaveInstanceState and reapplied when
	 * the description is shown again.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;
	/**
	 * True only when the activity starts without saved state; updateList uses it once to start
	 * track 0.
	 */
	boolean firstStart;
	private int lastRotation = -1;
	private final Handler uiHandler = new Handler();
	/**
	 * Set when bindService is called so onStart does not bind again before the connection reports;
	 * cleared with serviceBound in onStop.
	 */
	private boolean bindRequested = false;
	boolean autoPlayPending;
	boolean serviceBound = false;
	boolean cacheServiceBound = false;
	AudioCacheService audioCacheService;
	private ServiceConnection audioConnection = new Radio75018PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio75018CacheServiceConnection(this);
	/**
	 * Started when the service reports Paused and stopped by stopTimeBlink and onStop; it runs a
	 * VisibilityBlinkRunnable for this activity.
	 */
	PositionPoller timeBlink = new PositionPoller(new VisibilityBlinkRunnable(this));
	/**
	 * Posted on the time view every SEEKBAR_TICK_INTERVAL by updateNowPlaying while the service
	 * plays.
	 */
	Runnable progressUpdater = new Radio75018ProgressUpdateRunnable(this);
	boolean blinkVisible = false;
	boolean showingTrackInfo;
	/**
	 * Added to a list position to give the playlist index; nothing in this class assigns it, so
	 * here the two are equal.
	 */
	private int listOffset;

	/**
	 * Fixed feature switches for this screen: no seeking, elapsed time shown, now-playing text
	 * shown, no audio cache, and repeat off by default. Some callers evaluate them without using
	 * the result.
	 */
	static boolean isSeekingEnabled() {
		return false;
	}

	static boolean showsElapsedTime() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static boolean isAudioCacheEnabled() {
		return false;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Builds the "listening to" text for a track. Without a title the URI is used alone. With a
	 * title, artist, album and year that are non-empty are appended in parentheses,
	 * comma-separated, then the URI when shareable. Example: title "Jazz", artist "A", no album,
	 * year "1999", shareable URI u gives "Jazz (A, 1999) u" inside the listening_to format. A null
	 * track formats an empty string.
	 */
	private String describeTrack(AudioItem track) {
		String sTitle = "";
		if (track != null) {
			sTitle = track.getTitle();
			if (sTitle == null || sTitle.length() <= 0) {
				sTitle = track.getUri();
				if (sTitle == null || sTitle.length() <= 0)
					sTitle = ""; // track has no title
				else
					sTitle = track.getUri();
			} else {
				String sArtist = track.getArtist();
				String sAlbum = track.getAlbum();
				String sYear = track.getYear();
				boolean bHasArtist = sArtist != null && sArtist.length() > 0;
				boolean bHasAlbum = sAlbum != null && sAlbum.length() > 0;
				boolean bHasYear = sYear != null && sYear.length() > 0;
				if (bHasArtist || bHasAlbum || bHasYear) {
					sTitle += " (";
					if (bHasArtist) {
						sTitle += sArtist;
						if (bHasAlbum)
							sTitle += ", " + sAlbum;
						if (bHasYear)
							sTitle += ", " + sYear;
					} else if (bHasAlbum) {
						sTitle += sAlbum;
						if (bHasYear)
							sTitle += ", " + sYear;
					} else if (bHasYear)
						sTitle += sYear;
					sTitle += ")";
				}
				if (track.isUriShareable()) {
					if (sTitle.length() > 0)
						sTitle += " ";
					sTitle += track.getUri();
				}
			}
		}
		return getString(R.string.listening_to, sTitle);
	}

	/**
	 * Requires mounted external storage, a playlist and a valid index; live streams, and ringtones
	 * on a device without telephony, are refused with a toast. Otherwise SetRingtoneService is
	 * started with the item, playlist folder and RingtoneManager type.
	 */
	private void setTrackAsSound(int trackIndex, int mode) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem trackItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (trackItem != null) {
					if (trackItem.getType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(mode)), Toast.LENGTH_LONG)
								.show();
					else if (!hasTelephony() && mode == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", trackItem);
						intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", mode);
						startService(intent);
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(mode)), Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Maps the three RingtoneManager types to labels; any other mode throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String getTypeLabel(int mode) {
		String typeLabel;
		switch (mode) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + mode);
		}
		return typeLabel;
	}

	/**
	 * Asks the manager service to load the saved playlist file with the given maximum age; the
	 * outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylistFile(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.action.LOAD", null, this,
				Radio75018_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", sPlaylistFilename);
		intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time, otherwise swaps in the current playlist, then restores
	 * the row and pixel offset saved by savePlaybackState. On a first start with the service
	 * bound, track 0 is played if the service is idle, or stopped on a different playlist;
	 * firstStart is then cleared so this happens once. With no service yet, firstStart stays true
	 * and a later call can still start playback.
	 */
	void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio75018));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// Restore the saved scroll position of the list
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (firstStart && playlist != null && audioService != null) {
				boolean isServicePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !isServicePlaylist))
					playTrack(0);
				firstStart = false;
			}
		}
	}

	/**
	 * Clears the pending lookup and posts the result through uiHandler, so the update runs on the
	 * thread that created the activity.
	 */
	void postTrackInfo(AudioItem track, StreamInfo stream) {
		trackInfoTask = null;
		pendingTrack = null;
		if (uiHandler != null)
			uiHandler.post(new TrackLoadRunnable(this, track, stream));
	}

	/**
	 * Fills the track-info fields. When stream metadata is present and not the shared empty
	 * instance, the current song follows the title after two line breaks and the stream text lists
	 * status, current and unique listeners, peak, maximum and bitrate. Artist, album and year are
	 * always cleared, so the dialog hides those rows.
	 */
	void showStreamInfo(AudioItem track, StreamInfo stream) {
		if (stream != null && stream != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (stream.getSongTitle().length() > 0)
				trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + stream.getSongTitle();
			else
				trackInfoTitle = track.getTitle();
			trackInfoShoutcast = new StringBuilder()
					.append(stream.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, stream.getCurrentListeners(),
							stream.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, stream.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, stream.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, stream.getBitrate())).toString();
		} else {
			trackInfoTitle = track.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = track.getDescription();
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist, which may be different
	 * objects, and persists it under PLAYLIST_MODE, which getPlaylistMode reads when neither
	 * playlist exists.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null)
			audioPlaylist.setPlaylistMode(mode);
		SharedPreferences appSettings = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity",
				Context.MODE_PRIVATE);
		if (appSettings != null) {
			SharedPreferences.Editor editor = appSettings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Repeat mode goes to the service itself and to the activity's playlist, and is persisted
	 * under REPEAT_MODE; the toast shows only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences appSettings = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity",
				Context.MODE_PRIVATE);
		if (appSettings != null) {
			SharedPreferences.Editor editor = appSettings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Pause is shown and play hidden only when playing and the service holds this playlist;
	 * otherwise play shows. The buttons are looked up lazily because the controls come from a
	 * ViewStub.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPausePlay = isPlaying && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPausePlay)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPausePlay)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * False for null and for the value held in lastBadHtml; the info dialog uses it to decide
	 * whether to fetch stream metadata.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Marks the index current, hands the playlist to the service and sends its play action with
	 * TRACK_INDEX through startService. The adapter must exist, since its item is read before any
	 * null check. Dropping trackTitleView makes the next updateNowPlaying reload the title; an
	 * unbound service is bound with the same intent.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", trackIndex);
			startService(startIntent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else
				updateNowPlaying();
		}
	}

	// Hands the new playlist to the service, keeping the service on the same track
	void syncPlaylistWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.getEmpty();
				// When the service already holds this activity's playlist, its index is left
				// alone; a different playlist only passes its current track on if it matches the
				// new one, otherwise nothing is synced.
				if (!audioPlaylist.equals(playlist)) {
					if (!audioPlaylist.matches(newPlaylist))
						return;
					int trackIndex = audioPlaylist.getCurrentIndex();
					// If the service playlist's index is -1 or does not point at the item the
					// service is playing, that item is searched in the new playlist by equality,
					// then by URI; -1 means not found and leaves the new playlist's index
					// unchanged.
					if (trackIndex == -1
							|| !java.util.Objects.equals(audioPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1)
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
						} else
							trackIndex = -1;
					}
					if (newPlaylist.isValidIndex(trackIndex))
						newPlaylist.setCurrentIndex(trackIndex);
				}
				// Reached when the service playlist is this activity's or matches the new one; the
				// new playlist takes the service's current state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, so the new one is handed over in that
			// case too.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Reuses a single Toast, replacing its text on each call; null or empty messages are ignored.
	 */
	void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	void setTimeText(String timeText) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	/**
	 * Stores the text even when the view cannot be found, so statusText always holds the last
	 * title set.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(statusText);
	}

	/**
	 * Prefers the activity playlist's mode, then the service's; with neither, reads PLAYLIST_MODE
	 * from preferences and falls back to SEQUENTIAL if it is absent or not a valid constant.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else {
				mode = PlaylistMode.SEQUENTIAL;
				try {
					mode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity",
							Context.MODE_PRIVATE).getString("PLAYLIST_MODE", mode.name()));
				} catch (IllegalArgumentException e) {
					// keep the sequential mode
				}
			}
		}
		return mode;
	}

	/**
	 * Records the first visible row and its top offset for updateList to restore with
	 * setSelectionFromTop, plus the player state and current index when a playlist exists.
	 * Example: a list scrolled so row 5 starts 12 px above the top saves listIndex 5 and listTop
	 * -12.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View firstView = getListView().getChildAt(0);
		if (firstView != null) {
			listTop = firstView.getTop();
		}
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The gate used throughout: true only when the service is bound and its playlist matches this
	 * one.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Forces the label visible so stopping mid-blink cannot leave it hidden; does nothing until
	 * currentTimeView has been looked up.
	 */
	void stopTimeBlink() {
		if (timeBlink != null && currentTimeView != null) {
			timeBlink.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track placeholder, plus a shareable
	 * stream URI; otherwise describes the playlist's current item; if the text is still empty, the
	 * action-bar title is shared.
	 */
	private Intent createShareIntent() {
		String title = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String shareTitle = audioService.getNowPlayingText();
			if (shareTitle != null && shareTitle.length() > 0 && !shareTitle.equals(getString(R.string.no_track)))
				title = getString(R.string.listening_to, shareTitle);
			AudioItem streamItem = audioService.getCurrentItem();
			if (streamItem != null && streamItem.isUriShareable()) {
				if (title.length() > 0)
					title += " ";
				title += streamItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			title = describeTrack(playlist.getCurrentItem());
		if (title.length() == 0)
			title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}

	/**
	 * Swaps the refresh item for a progress view; if the menu is not created yet, the request is
	 * kept in progressWhenReady.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else
			progressWhenReady = true;
	}

	void resetPosition() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressWhenReady = false;
	}

	/**
	 * Acts only when the service holds this playlist. The title is set only if the title view was
	 * dropped by onStop or playTrack; a position of -1 shows 0:00. While playing, progressUpdater
	 * is scheduled one tick later on the time view.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");
				if (audioService.isPlaying() && currentTimeView != null)
					currentTimeView.postDelayed(progressUpdater, SEEKBAR_TICK_INTERVAL);
			} else
				setTimeText("0:00");
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the filename, so the playlist is published as the manager's static
	 * current playlist before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.action.SAVE", null, this,
				Radio75018_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", sPlaylistFilename);
		Radio75018_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlink() {
		if (timeBlink != null)
			timeBlink.start();
	}

	/**
	 * Builds a playlist from the path and modes, without adding tracks, sets it as the manager's
	 * current playlist, and sends the resource array ids and filename with save-after-expanding;
	 * the outcome returns as PLAYLIST_EXPANDED or ERROR. If building returns null, a toast is
	 * shown and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio75018_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setPath(sPlaylistPath).setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio75018_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio75018_track_files);
			intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio75018_track_titles);
			intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio75018_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio75018_track_types);
			intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", sPlaylistFilename);
			intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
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
	 * Play hands this playlist to the service and sends its play action for the current index, or
	 * 0 without a playlist. Prev and next go to the service only when it holds this playlist;
	 * otherwise they move the local current index and redraw the list. Repeat cycles OFF,
	 * ONE_TRACK, ALL_TRACKS, then back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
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

	/**
	 * The item id is the list position set in onCreateContextMenu and the group id the action;
	 * adding listOffset gives the playlist index. Items with id -1 and unknown groups go to the
	 * superclass. The permission flags are checked again here.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean contextSelected = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int groupId = item.getGroupId();
			int trackIndex = listOffset + itemId;
			switch (groupId) {
			case CONTEXT_RINGTONE:
				if (ringtoneAllowed)
					setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case CONTEXT_NOTIFICATION:
				if (notificationAllowed)
					setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case CONTEXT_ALARM:
				if (alarmAllowed)
					setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			case CONTEXT_SHARE:
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(trackIndex);
						if (trackItem != null) {
							String shareTrack = describeTrack(trackItem);
							if (shareTrack.length() == 0)
								shareTrack = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareTrack);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			// Only records the track and opens the progress dialog; onPrepareDialog starts the
			// lookup.
			case CONTEXT_TRACK_INFO:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null) {
						trackItem.getType().isLiveStream();
						pendingTrack = trackItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Downloads need a downloadable, non-live track; with no bound cache service the
			// request goes to AudioCacheService as an intent instead of a direct call.
			case CONTEXT_DOWNLOAD:
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null && track.isDownloadable() && !track.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(track.getUri(), false, true);
						else {
							Intent cacheIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", track.getUri());
							cacheIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case CONTEXT_DOWNLOAD_ONLY:
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null && track.isDownloadable() && !track.getType().isLiveStream())
						if (audioCacheService != null)
							audioCacheService.download(track.getUri(), false, false);
						else {
							Intent cacheIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", track.getUri());
							cacheIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
				}
				break;
			case CONTEXT_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null)
						audioCacheService.cancelDownload(currentItem.getUri());
				}
				break;
			case CONTEXT_PLAY:
				playTrack(trackIndex);
				break;
			case CONTEXT_RESUME:
				playTrack(trackIndex);
				break;
			case CONTEXT_PAUSE:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(trackIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case CONTEXT_STOP:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(trackIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			// For the track the service is on, the player is released and its cached progress
			// zeroed; for any other track only the cache progress is reset, and only when the
			// cache service is bound. The list redraws only if something was reset.
			case CONTEXT_RESET_POSITION:
				if (audioService != null && playlist != null) {
					boolean trackChanged = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.release();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						trackChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
						trackChanged = true;
					}
					if (trackChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case CONTEXT_DELETE_CACHED:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null)
						if (audioCacheService != null)
							audioCacheService.deleteItem(currentItem.getUri());
						else {
							Intent cacheIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", currentItem.getUri());
							startService(cacheIntent);
						}
				}
				break;
			default:
				contextSelected = super.onContextItemSelected(item);
				break;
			}
		} else
			contextSelected = super.onContextItemSelected(item);
		return contextSelected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		boolean trackInfoPending = false;
		// setup controls layout
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated controls keep their own layout id instead of the stub's.
			controls.setInflatedId(ViewStub.NO_ID);
			View controlsView = controls.inflate();
			if (controlsView == null)
				controls.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitle != null)
					try {
						// A parse failure keeps the layout's own title color.
						int textColor = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
						// use default title color
					}
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		// setup actionbar
		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getThemeId(this);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			String themeName = "classic";
			ActionBarHelper.setup(bar, false, sThemeHelper.resolve(this, themeName));
			ActionBarHelper.applyTheme(this, bar, themeIndex);
		}
		// setup ListView
		ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio75018_background_image);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7F333333);
		// get data from prior instance
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The keys read here must match those written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingTrack != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a launch without saved state counts as a first start for auto-play.
		firstStart = savedInstanceState == null;
		// get playlist
		boolean doReload = !showingTrackInfo;
		// doReload is false while a track-info dialog is showing or being loaded; the file load
		// then passes a maximum age of 0 instead of one day.
		if (doReload) {
			doReload = !trackInfoPending;
		}
		// If the manager is already loading or expanding, its broadcast will bring the playlist;
		// only the expandable flag and the spinner are restored here.
		if (!Radio75018_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio75018_track_types,
					R.array.Radio75018_track_files);
			// Expandable playlists come from the saved file, falling back to expansion on
			// NOT_LOADED; others are built straight from the resource arrays and shown at once.
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylistFile(doReload ? DAILY_UPDATE_INTERVAL : 0L);
			} else {
				playlist = new PlaylistExpander(this).setPath(sPlaylistPath)
						.addTracks(this, R.array.Radio75018_track_files, R.array.Radio75018_track_titles, R.array.Radio75018_track_descriptions, R.array.Radio75018_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				updateList(list);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio75018_track_types,
						R.array.Radio75018_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio75018_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// setup volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityTracker.track(this);
		// The rotation at creation is kept in lastRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
	}

	/**
	 * Each item stores info.position as its id and the action as its group. Items are added only
	 * for a valid playlist index; the ringtone item also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// list positions are offset from playlist indexes
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem trackItem = playlist.getItem(index);
			if (trackItem != null) {
				menu.setHeaderTitle(trackItem.getTitle());
				menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneAllowed && hasTelephony())
				menu.add(CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(CONTEXT_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(CONTEXT_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialogs are created once through showDialog; their content is filled each time in
	 * onPrepareDialog, which is why the track-info view is kept in trackInfoView.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTrackLoadListener(this));
			dialog = progress;
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new OnClickResetListener(this)).setOnCancelListener(new OnCancelResetListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider receives its intent only when the menu is built, so it reflects the track
	 * at that moment. refreshMenuItem is captured here, and a spinner requested earlier is shown
	 * now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info lookup and drops the service reference and the background image
	 * drawables; unbinding already happened in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = listOffset + position;
		if (trackIndex >= 0)
			playTrack(trackIndex);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position before expanding. The shuffle items leave itemHandled
	 * false, so after changing the mode they also pass to ActionBarHelper and the superclass; the
	 * repeat items count as handled only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			itemHandled = true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			itemHandled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			itemHandled = true;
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
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemHandled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemHandled = true;
			break;
		}
		return itemHandled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position and player state are saved on every pause.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		configChanging = false;
	}

	/**
	 * For track info, each optional field's heading, separator and text are shown together when
	 * its text is non-empty and hidden together otherwise. For the progress dialog, the lookup for
	 * pendingTrack starts: live streams fetch stream metadata when isNewHtml accepts the URI,
	 * assets are read through an asset file descriptor prefixed by the playlist folder, and other
	 * tracks load metadata by URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfoTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						trackInfoTitleView.setText(trackInfoTitle);
					else
						trackInfoTitleView.setText(getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoArtistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (trackInfoArtistView != null) {
						trackInfoArtistView.setText(trackInfoArtist);
						trackInfoArtistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (trackInfoArtistView != null)
						trackInfoArtistView.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView trackInfoAlbumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (trackInfoAlbumView != null) {
						trackInfoAlbumView.setText(trackInfoAlbum);
						trackInfoAlbumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (trackInfoAlbumView != null)
						trackInfoAlbumView.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView trackInfoYearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (trackInfoYearView != null) {
						trackInfoYearView.setText(trackInfoYear);
						trackInfoYearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (trackInfoYearView != null)
						trackInfoYearView.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackInfoShoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (trackInfoShoutcastView != null) {
						trackInfoShoutcastView.setText(trackInfoShoutcast);
						trackInfoShoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (trackInfoShoutcastView != null)
						trackInfoShoutcastView.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView trackInfoDescriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (trackInfoDescriptionView != null) {
						trackInfoDescriptionView.setText(trackInfoDescription);
						trackInfoDescriptionView.setVisibility(View.VISIBLE);
						// The scroll is posted so it is applied after the description has been
						// laid out.
						ScrollView trackInfoScroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (trackInfoScroller != null)
							trackInfoScroller.post(new ScrollToSavedPositionRunnable(this, trackInfoScroller));
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (trackInfoDescriptionView != null)
						trackInfoDescriptionView.setVisibility(View.GONE);
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO:
			AudioItem track = pendingTrack;
			if (track != null) {
				if (track.getType().isLiveStream()) {
					if (isNewHtml(track.getUri())) {
						pendingTrack = track;
						TrackResolveCallback callback = new TrackResolveCallback(this, track);
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						task.execute(track.getUri());
					} else
						postTrackInfo(track, StreamInfo.empty());
				} else {
					pendingTrack = track;
					Radio75018TrackInfoCallback callback = new Radio75018TrackInfoCallback(this, track);
					if (track.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String fileName = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
								fileName = folder + "/" + fileName;
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrack = null;
							if (uiHandler != null)
								uiHandler.post(new TrackFallbackRunnable(this, track));
						}
					} else {
						MetadataLoadTask backgroundTask = new MetadataLoadTask(callback);
						trackInfoTask = backgroundTask;
						backgroundTask.execute(track.getUri());
					}
				}
			} else if (uiHandler != null)
				uiHandler.post(new Radio75018TrackInfoErrorRunnable(this));
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, repeats the step matching the manager's status: EXPANDED expands
	 * again and SAVED reloads the file with the one-day limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio75018_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylistFile(DAILY_UPDATE_INTERVAL);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied once in onResume and then cleared.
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
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys must match those read in onCreate; the description's scroll offset is captured only
	 * while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null)
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScroller = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScroller != null) {
				trackInfoScrollY = trackInfoScroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service once, with bindRequested blocking a second bind before the connection
	 * reports, and registers the three receivers, each created only if onStop cleared it. onStop
	 * undoes both, so broadcasts reach this screen only while it is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlaybackMode(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent(sStartAction, null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio75018$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringerFilter = new IntentFilter("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
			ringerFilter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
			ringerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio75018$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringerFilter);
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio75018$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, playlistFilter);
		}
		// Refreshes the controls at once in case the service is already bound.
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the metadata task, stops the blink, unbinds and unregisters. The title view and seek bar are
	 * dropped so they are looked up again after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio75018_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (timeBlink != null) {
			timeBlink.stop();
		}
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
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
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
