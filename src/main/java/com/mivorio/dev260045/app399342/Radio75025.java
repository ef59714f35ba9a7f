/*
 * Shows a list of radio tracks and controls an audio service that plays them. onCreate gets the
 * playlist from resource arrays or through a playlist manager service, whose answer arrives as a
 * broadcast to the playlist receiver. onStart binds the audio service and registers the audio,
 * ringtone and playlist receivers; onStop saves, unbinds and unregisters, so the receivers act
 * only between those calls. Buttons, list taps and menus become intents for the audio, cache,
 * ringtone and playlist services. Package-private fields such as playlist, audioService and
 * statusText are shared with the receivers and helper classes.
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

public class Radio75025 extends SherlockListActivity implements View.OnClickListener {

	private static boolean themeHelperEnabled = true;
	/**
	 * Static, so one helper is shared by every instance; onCreate asks it to resolve the classic
	 * style for the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Set true when the framework asks for a retained instance across a configuration change, and
	 * reset to false in each onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int lastRotationValue = -1;
	/**
	 * -1 means not resolved yet; onCreate looks the theme up once and onStart reapplies it to the
	 * action bar.
	 */
	int actionBarTheme = -1;
	/**
	 * Reread from the podcast preferences on every onStart.
	 */
	private PlaybackMode sourceType = PlaybackMode.STREAM;

	/**
	 * Created on first use by showToast and then reused, so a new message replaces the text of the
	 * same toast.
	 */
	private Toast toast = null;

	/**
	 * onStart binds only when neither this nor bindingInProgress is set, which keeps a second
	 * start from binding twice; onStop unbinds when either is set and clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindingInProgress = false;

	/**
	 * These flags decide which context menu entries are added and whether the chosen entries act;
	 * only sharing is on here.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuEnabled = false;

	/**
	 * Each receiver is null while the activity is stopped: onStart creates and registers it,
	 * onStop unregisters it and sets it back to null.
	 */
	private Radio75025$AudioServiceReceiver audioServiceReceiver;
	private Radio75025$SetRingtoneReceiver ringtoneReceiver;
	private Radio75025$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Null until the player connection supplies it and again after onDestroy, so callers check it
	 * before use.
	 */
	AudioService audioService;
	boolean pendingSetup = false;

	/**
	 * The activity's own playlist, which the service may or may not be playing; matches() compares
	 * it with the service's copy.
	 */
	Playlist playlist;
	private View trackInfoView;
	/**
	 * Mirrors the last text passed to setTrackTitle, even when no title view exists, and is saved
	 * with the instance state so onCreate can put it back.
	 */
	String statusText;
	/**
	 * The trackInfo fields hold what the track info dialog shows: setTrackInfo fills them,
	 * onPrepareDialog renders them and the instance state carries them across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True while the track info dialog is meant to be on screen; on recreation it makes onCreate
	 * pass a zero playlist max age.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose details are being fetched. It is saved in the instance state so a fetch cut
	 * short by recreation counts as pending, and cleared by onTrackInfoReady or a failed asset
	 * open.
	 */
	AudioItem pendingTrack;
	/**
	 * The running details task, kept so onDestroy can cancel it.
	 */
	BackgroundTask currentTask;
	BackgroundTask audioTask;
	/**
	 * The stream URI compared by isNewHtml; volatile so a write from another thread is seen by the
	 * UI thread.
	 */
	volatile String lastHtml;
	/**
	 * True when the track resources need the playlist manager to expand them. It makes onStop save
	 * and onRestart reload, and it keeps the refresh action.
	 */
	private boolean playlistExpandable;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private BackgroundTask expandTask;

	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView timeCurrentView;

	boolean bound;
	private ImageView backgroundImage;
	private MenuItem refreshMenuItem;
	private boolean showProgress;
	private boolean needRefreshAction;
	AudioCacheService audioCacheService;

	/**
	 * Added to list positions to get playlist indices for list taps and the context menu; it stays
	 * 0 in this class, so positions equal indices.
	 */
	private int listOffset;
	/**
	 * List scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume before being cleared.
	 */
	private Parcelable listState;

	/**
	 * True only when the activity starts without saved state; updateListAdapter then may auto-play
	 * track 0 once and clears it.
	 */
	boolean restoreSelection;

	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection playerConnection = new Radio75025AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio75025CacheServiceConnection(this);

	/**
	 * timeBlink wraps the blink runnable; it is started on pause and stopped on play, stop and
	 * onStop. timeUpdater is posted by updateNowPlaying 1000 ms ahead while audio plays.
	 */
	PositionPoller timeBlink = new PositionPoller(new Radio75025BlinkRunnable(this));
	Runnable timeUpdater = new Radio75025ProgressUpdater(this);
	/** Whether Radio75025BlinkRunnable shows the time view on its next run. */
	boolean blinkVisible;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The lifecycle helper sees the back press before the framework handles it.
	 */
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Maps the control buttons and indicator boxes to actions; play, pause and stop do nothing
	 * until the service is bound.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play first hands the activity's playlist to the service, so the play intent's
				// track index refers to it; without a playlist index 0 is sent.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playPlaylistIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					playPlaylistIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					// Player type 3 is the same value the bind intent in onStart carries.
					playPlaylistIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
					startService(playPlaylistIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist it moves the track itself. Otherwise only
				// the local current index changes and the list is redrawn to mark the new row.
				if (isServicePlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(prevIntent);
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
				if (isServicePlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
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
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so taps alternate
				// between the two.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
				// mode reads as OFF, so the first tap selects ONE_TRACK.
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
	 * The item id carries the list position given to menu.add, and the group id the chosen action.
	 * Any item whose id is not -1 and whose group is handled below returns true, even if the
	 * action was skipped.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean returnValue;

		int trackOffset = item.getItemId();
		if (trackOffset != -1) {
			// Example: with listOffset 0, a long press on the third row gives position 2 and track
			// index 2.
			int trackIndex = listOffset + trackOffset;
			switch (item.getGroupId()) {
				case 1: // ringtone
					if (ringtoneAllowed) {
						setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2: // notification sound
					if (notificationAllowed) {
						setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3: // alarm sound
					if (alarmAllowed) {
						setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4: // share
					// Sharing builds a plain text intent from the item's title, metadata and
					// shareable URI; a missing playlist or item only shows a toast.
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem item1 = playlist.getItem(trackIndex);
							if (item1 != null) {
								String trackTitle = buildTrackTitle(item1);
								if (trackTitle.length() == 0) {
									trackTitle = getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, actionBarTheme));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				// Both of these groups simply play the track.
				case 14:
				case 15:
					playTrack(trackIndex);
					break;

				case 16: // pause
					if (audioService != null && playlist != null) {
						// Pause and stop act only when the service holds this playlist and the
						// pressed row is its current track; auto-play is switched off before the
						// intent is sent.
						boolean servicePlayingPlaylist = playlist.matches(audioService.getPlaylist());
						if (servicePlayingPlaylist && playlist.isCurrentIndex(trackIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(intent);
						}
					}
					break;

				case 17: // stop
					if (audioService != null && playlist != null) {
						boolean servicePlayingPlaylist = playlist.matches(audioService.getPlaylist());
						if (servicePlayingPlaylist && playlist.isCurrentIndex(trackIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;

				case 18: // reset download progress
					if (audioService != null && playlist != null) {
						boolean notify;
						boolean servicePlayingPlaylist = playlist.matches(audioService.getPlaylist());
						// Resetting the current track also releases the service's player before
						// the cache progress for its URI is set to 0. For other tracks only the
						// progress is reset, and the list is redrawn only when something was
						// reset.
						if (servicePlayingPlaylist && playlist.isCurrentIndex(trackIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.release();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							}
							notify = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
							notify = true;
						} else {
							notify = false;
						}
						if (notify) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 12: // download
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(trackIndex);
						if (item1 != null) {
							// Only downloadable items that are not live streams are fetched. A
							// bound cache service is called directly; otherwise the cache service
							// is started with the URI and the auto-play flag, false here and true
							// for download and play.
							if (item1.isDownloadable()) {
								if (!item1.getType().isLiveStream()) {
									if (audioCacheService != null) {
										audioCacheService.download(item1.getUri(), false, false);
									} else {
										Intent downloadIntent = new Intent(
												"com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null,
												getApplicationContext(), AudioCacheService.class);
										downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
												item1.getUri());
										downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
										startService(downloadIntent);
									}
								}
							}
						}
					}
					break;

				case 11: // download and play
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(trackIndex);
						if (item1 != null) {
							if (item1.isDownloadable()) {
								if (!item1.getType().isLiveStream()) {
									if (audioCacheService != null) {
										audioCacheService.download(item1.getUri(), false, true);
									} else {
										Intent downloadIntent = new Intent(
												"com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null,
												getApplicationContext(), AudioCacheService.class);
										downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
												item1.getUri());
										downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", true);
										startService(downloadIntent);
									}
								}
							}
						}
					}
					break;

				case 19: // delete
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(trackIndex);
						if (item1 != null) {
							// Deleting follows the same pattern, falling back to a started cache
							// service when none is bound.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(item1.getUri());
							} else {
								Intent deleteIntent = new Intent(
										"com.mivorio.dev260045.app399342.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
										item1.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;

				case 13: // cancel download
					// Cancelling needs the bound cache service; without one nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem item1 = playlist.getItem(trackIndex);
						if (item1 != null) {
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
					break;

				case 6: // track info
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(trackIndex);
						if (item1 != null) {
							item1.getType().isLiveStream();
							// The item is stored and the fetching dialog is shown; onPrepareDialog
							// for dialog 3 then starts the actual fetch.
							pendingTrack = item1;
							showDialog(3);
						}
					}
					break;

				default:
					// Unknown groups go to the framework, whose answer is returned instead of
					// true.
					return super.onContextItemSelected(item);
			}
			returnValue = true;
		} else {
			returnValue = super.onContextItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * Sets up views, restores saved state and gets the playlist by one of three paths. It is
	 * either built at once from resource arrays, loaded or expanded by the playlist manager, or
	 * left to a manager operation already running whose broadcast will deliver it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The control bar is inflated from the stub; NO_ID lets the inflated layout keep its own
		// id, and a failed inflation hides the stub.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(ViewStub.NO_ID);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A parse failure leaves the layout's default text color.
					try {
						int nowPlayingColor = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(nowPlayingColor);
					} catch (IllegalArgumentException e) {
						//do nothing & leave the default color
					}
				}
			}
		}
		// Buttons are looked up only if not already set, the same lazy pattern
		// updatePlayPauseButtons uses.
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

		if (actionBarTheme == -1) {
			actionBarTheme = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
		}

		final ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio75025_background_image);
		}
		View bg_overlay = findViewById(R.id.background_frosting);
		if (bg_overlay != null) {
			bg_overlay.setBackgroundColor(0x7f333333);
		}

		// trackInfoPending becomes true when the info dialog was showing or a fetch was under way,
		// so the playlist load below does not use the one-day age.
		boolean trackInfoPending = false;
		boolean savedStateExists = savedInstanceState != null;
		if (savedStateExists) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoPending = showingTrackInfo;
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrack != null) {
				trackInfoPending = true;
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
			showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		restoreSelection = savedInstanceState == null;
		// A manager load or expansion still running from an earlier instance is not repeated; its
		// broadcast will deliver the playlist.
		if (!Radio75025_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio75025_track_types, R.array.Radio75025_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is one day (24 × 60 × 60 × 1000); 0 is sent instead while track info
				// is showing or pending.
				long maxAgeMillis = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			} else {
				// A playlist that needs no expansion is built directly from the four resource
				// arrays and shown at once.
				PlaylistExpander expander = new PlaylistExpander(this)
						.setPath("Radio75025/radio_playlist_399342_260045_75025");
				playlist = expander.addTracks(this,
						R.array.Radio75025_track_files,
						R.array.Radio75025_track_titles,
						R.array.Radio75025_track_descriptions,
						R.array.Radio75025_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(lv);
			}
		} else {
			// The flags are only recomputed on a fresh start, since a recreated activity restored
			// them from the saved state.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio75025_track_types, R.array.Radio75025_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio75025_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityLifecycleHelper.onCreate(this, mainLayout);
		ActivityTracker.track(this);

		// The rotation at creation is kept in lastRotationValue.
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotationValue = display.getRotation();
		}
	}

	/**
	 * Each entry uses the action as group id and the list position as item id, which
	 * onContextItemSelected turns back into a track index. Nothing is added when there is no
	 * playlist or the index is out of range, and the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhoneType()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2's view is inflated once and kept in trackInfoView, which onPrepareDialog fills and
	 * onSaveInstanceState reads for its scroll offset. Dialog 3 is an indeterminate progress
	 * dialog whose fetch is started in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0: // about
				dialog = DialogFactory.create(this);
				break;

			case 2: // track info
				LayoutInflater infalInflater = LayoutInflater.from(this);
				trackInfoView = infalInflater.inflate(
						R.layout.audio_track_info, null);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(
								android.R.string.ok,
								new TrackInfoOkListener(this))
						.setOnCancelListener(new TrackInfoCancelListener(this));
				dialog = builder1.create();
				break;

			case 3: // fetching track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new GettingInfoCancelListener(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The radio menu is inflated before the default menu. The refresh item is kept only when
	 * needRefreshAction is set, and a progress request made before the menu existed is applied
	 * here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)
						shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgress) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the running details task and drops the references this activity holds to the
	 * service, the pending track and the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrack = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Tapping a row plays that track; negative indices are skipped.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Items not marked processed go to the action bar helper and then to the framework. The
	 * shuffle items change the mode but still pass on this way, while the repeat items do so only
	 * when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
				processed = true;
				break;

			case R.id.refresh:
				// Scroll position and player state are saved before the playlist is expanded
				// again.
				savePlaybackState();
				expandPlaylist();
				processed = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				processed = true;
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
					processed = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;

			case R.id.goto_current_track:
				// This item only shows a toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;

			default:
				break;
		}

		if (!processed) {
			processed = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		return processed;
	}

	/**
	 * Saves the list position and player state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingInstance = false;
	}

	/**
	 * For dialog 2 the stored text fields fill the view; for dialog 3 a background task fetches
	 * the pending track's details and reports through a callback.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);

		switch (dialogId) {
			case 2:
				// Each section below (artist, album, year, stream status, description) shows its
				// heading, divider line and text only when the matching field is non-empty, and
				// hides all three otherwise.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						// An empty title falls back to a fixed string rather than hiding the
						// section.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The runnable posted to the scroll view runs later on the UI
								// thread, after the new text has been set.
								scrollView.post(new Radio75025ScrollToEndRunnable(this, scrollView));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;

			case 3:
				final AudioItem audioItem = pendingTrack;
				if (audioItem != null) {
					boolean isStream = audioItem.getType().isLiveStream();
					if (isStream) {
						String streamUri = audioItem.getUri();
						// Stream details are fetched only when the URI differs from lastHtml. A
						// repeat request for the same stream goes straight to onTrackInfoReady
						// with empty info, which leaves only the title and description.
						if (isNewHtml(streamUri)) {
							pendingTrack = audioItem;
							StreamMetadataCallback callback =
									new StreamMetadataCallback(this, audioItem);
							MetadataTask metadataTask = new MetadataTask(callback);
							currentTask = metadataTask;
							metadataTask.execute(new String[]{audioItem.getUri()});
						} else {
							onTrackInfoReady(audioItem, StreamInfo.empty());
						}
					} else {
						pendingTrack = audioItem;
						Radio75025TrackInfoCallback callback =
								new Radio75025TrackInfoCallback(this, audioItem);
						if (audioItem.isAsset()) {
							AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
							currentTask = assetInfoTask;
							try {
								// Asset paths are relative to the playlist folder when one is set.
								// Example: folder "a" and URI "b.mp3" open "a/b.mp3".
								String audioFilePath = audioItem.getUri();
								final String audioFolder = playlist != null ? playlist.getFolder() : null;
								if (audioFolder != null && !"".equals(audioFolder)) {
									audioFilePath = audioFolder + "/" + audioFilePath;
								}
								AssetFileDescriptor fd = getAssets().openFd(audioFilePath);
								assetInfoTask.execute(new AssetFileDescriptor[]{fd});
							} catch (IOException e) {
								// A missing asset clears the fetch state and posts an error
								// runnable instead of starting a task.
								e.printStackTrace();
								currentTask = null;
								pendingTrack = null;
								if (handler != null) {
									handler.post(new ErrorPostRunnable(this, audioItem));
								}
							}
						} else {
							MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
							currentTask = metadataLoadTask;
							String filePath = audioItem.getUri();
							metadataLoadTask.execute(new String[]{filePath});
						}
					}
				} else {
					// With no pending item a runnable is posted rather than running a fetch.
					if (handler != null) {
						handler.post(new NoItemPostRunnable(this));
					}
				}
				break;

			default:
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist the stored manager status decides the follow-up. EXPANDED
	 * triggers a new expansion, SAVED a load with the one-day max age, and any other status
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio75025_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000L;
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			final ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state and every field onCreate reads back. The dialog scroll offset is
	 * taken from the view only while the info dialog is showing; otherwise the key is left out and
	 * onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service, registers the three receivers, then refreshes the now-playing
	 * display. BIND_AUTO_CREATE creates the service if needed, and the bind intent carries the
	 * START action and player type 3.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);

		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, actionBarTheme);

		sourceType = PodcastPreferences.getPlaybackMode(this);

		if (!serviceConnected && !bindingInProgress) {
			bindingInProgress = true;
			Intent startIntent = new Intent("com.mivorio.dev260045.app399342.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
			bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
		}

		// Registered only while started, so broadcasts sent while the activity is stopped are not
		// seen here; onStop pairs each registration with an unregister.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio75025$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio75025$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio75025$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		updateNowPlaying();

	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the expansion task and blinking, unbinds the service and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio75025_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		if (timeBlink != null) {
			timeBlink.stop();
		}

		if (serviceConnected || bindingInProgress) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindingInProgress = false;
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

		// The cached views are dropped so later calls look them up again; updateNowPlaying only
		// rewrites the title while the title view is null.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {

	}

	/**
	 * Builds share text for an item and wraps it in the listening_to string. With a title,
	 * non-empty artist, album and year are appended in parentheses, comma separated, and a
	 * shareable URI follows after a space. Example: title "T", artist "X", no album, year "Y"
	 * gives "T (X, Y)". Without a title the URI is used alone, or an empty string.
	 */
	private String buildTrackTitle(AudioItem item) {
		String trackTitle = "";
		if (item != null) {
			trackTitle = item.getTitle();
			if (trackTitle == null || trackTitle.length() <= 0) {
				trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					trackTitle = item.getUri();
				} else {
					trackTitle = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle += " (";
					boolean needComma = false;
					if (hasArtist) {
						trackTitle += artist;
						needComma = true;
					}
					if (hasAlbum) {
						if (needComma) {
							trackTitle += ", ";
						}
						trackTitle += album;
						needComma = true;
					}
					if (hasYear) {
						if (needComma) {
							trackTitle += ", ";
						}
						trackTitle += year;
					}
					trackTitle += ")";
				}
				if (item.isUriShareable()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis as the max
	 * age extra; the outcome comes back to the playlist receiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.action.LOAD",
				null, this, Radio75025_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
				"Radio75025_playlist.json");
		loadIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Clears the fetch state and posts the display step to the handler, so the dialog update runs
	 * on the UI thread whichever thread calls this.
	 */
	void onTrackInfoReady(AudioItem item, StreamInfo info) {
		currentTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new Radio75025ShowTrackRunnable(this, item, info));
		}
	}

	// Fills the track info fields shown by the track info dialog.
	void setTrackInfo(AudioItem item, StreamInfo info) {
		// StreamInfo.empty() means no stream details were fetched, so only the item title and
		// description are shown.
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A song title from the stream goes two line separators below the item title.
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A getStatus() other than 0 reads as online; the listener counts and bitrate each
			// take one line.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are emptied so their dialog sections hide.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// Hands a freshly loaded playlist to the audio service, keeping the track it is on.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.getEmpty();
				// When the service already holds the activity's current playlist, no index mapping
				// is needed and only the player state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A service playlist unrelated to the new one is left alone, and nothing is
					// handed over.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					// When the service has no valid index, or its index no longer points at the
					// playing item, the playing item is searched in the new playlist by equality
					// and then by URI. The result is -1 when it is not found or nothing plays.
					if (currentIndex == -1
							|| !java.util.Objects.equals(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentIndex = newPlaylist.indexOf(currentTrack);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index that does not fit the new playlist leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// A service with no playlist gets the new one directly.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Selects the track in the activity's playlist, hands that playlist to the service and starts
	 * playback at trackIndex. The item is read from the list adapter, so the adapter must be set,
	 * and without the bound service nothing is sent.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			startIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", trackIndex);
			startService(startIntent);

			// Clearing the title view makes the next updateNowPlaying rewrite the title.
			trackTitleView = null;
			// If the service is not yet connected, the start intent also binds it.
			if (!serviceConnected) {
				bindingInProgress = true;
				bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Creates the adapter on the first call and swaps the playlist into it later, then restores
	 * the scroll position stored by savePlaybackState.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio75025);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, top);
			}
			// On a fresh start with a bound service, track 0 is played when the service is idle,
			// or stopped on a different playlist; the flag is then cleared so this happens once.
			if (restoreSelection && playlist != null && audioService != null) {
				boolean servicePlayingPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isStopped() && !servicePlayingPlaylist) {
					playTrack(0);
				}
				restoreSelection = false;
			}
		}
	}

	/**
	 * Null URIs are never new, and a URI equal to lastHtml is not new either.
	 */
	boolean isNewHtml(String streamUri) {
		return streamUri != null && !streamUri.equals(lastHtml);
	}

	/**
	 * The elapsed time is shown. Helpers ask it with the answer unused.
	 */
	static boolean showsElapsedTime() {
		return true;
	}

	/**
	 * The repeat mode the service gets with a playlist handed over on binding.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * True when the cache service is bound and the file at the path it gives for the URI exists;
	 * null or empty URIs count as not cached.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Null or empty messages are ignored.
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
	 * Checks in order: external storage mounted, a playlist, a valid item, not a live stream, and
	 * for ringtones a phone radio. Each failure shows a toast. Otherwise SetRingtoneService gets
	 * the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int trackIndex, int type) {
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (mounted) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (item != null) {
					boolean streaming = item.getType().isLiveStream();
					if (streaming) {
						String typeName = getTypeLabel(type);
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, typeName),
								Toast.LENGTH_LONG).show();
					} else {
						boolean hasPhoneType = hasPhoneType();
						if (!hasPhoneType && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM",
									item);
							setRingtoneIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							setRingtoneIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(setRingtoneIntent);
						}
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
			String typeName = getTypeLabel(type);
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, typeName),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types used by the context menu are accepted; any other value
	 * throws.
	 */
	private String getTypeLabel(int type) {
		String typeName;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * The time view is looked up on first use; the text is dropped while no such view exists.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText is updated before the view check, so the title survives in the saved state even
	 * when no view is found.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds the base playlist, places it in the manager's static current-playlist slot and starts
	 * an expansion with the track resource ids and the save-after flag. The refresh progress runs
	 * until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder
	 * returns null, a toast is shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio75025_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this)
				.setPath("Radio75025/radio_playlist_399342_260045_75025")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName());
		Playlist expandedPlaylist = expander.build();
		if (expandedPlaylist != null) {
			Radio75025_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio75025_track_files);
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio75025_track_titles);
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio75025_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio75025_track_types);
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
					"Radio75025_playlist.json");
			expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Takes the mode from the activity's playlist first, then from the bound service, and defaults
	 * to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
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

	/**
	 * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE in
	 * a shared preferences file. It toasts only for a non-empty message; menu selections pass null
	 * and stay silent.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev260045.app399342.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Like setRepeatMode, but changes the service's playlist object rather than the service, and
	 * stores the name under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev260045.app399342.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * True when the service holds a playlist matching this one, whether or not audio is playing.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean isPlaying = audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist());
		return isPlaying;
	}

	/**
	 * Removes the spinner from the refresh item and clears any pending request for it.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgress = false;
	}

	/**
	 * Stores the first visible row and its pixel offset, which updateListAdapter passes to
	 * setSelectionFromTop, plus the player state name and current index. Example: row 5 first with
	 * 12 px of it scrolled off gives listIndex 5 and listTop -12.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		int top = firstRow == null ? 0 : firstRow.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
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
	 * Pause shows only when playing is true and the service holds this playlist; otherwise play
	 * shows, so one of the two is visible when both buttons exist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean servicePlayingPlaylist = playing && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (servicePlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (servicePlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Stops the blinking of the time display and leaves it visible.
	void stopBlinking() {
		// Nothing happens until setTimeText has looked up the time view.
		if (timeBlink != null && timeCurrentView != null) {
			timeBlink.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (timeBlink != null) {
			timeBlink.start();
		}
	}

	/**
	 * Looks the seek bar up if needed, then sets it and the time text back to zero.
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
	 * Only a reported PHONE_TYPE_NONE counts as no phone; a missing telephony manager counts as a
	 * phone.
	 */
	private boolean hasPhoneType() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Prefers the service's current track: its now-playing text, unless empty or the no-track
	 * string, plus its URI when shareable. Without one it uses buildTrackTitle for the playlist's
	 * current item. As a last resort it uses the listening_to string with the action bar title.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlaying);
				trackTitle = nowPlaying;
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null) {
				if (currentTrack.isUriShareable()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += currentTrack.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			trackTitle = buildTrackTitle(audioItem);
		}
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, actionBarTheme));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return intent;
	}

	/**
	 * Without a refresh item yet, showProgress records the request so onCreateOptionsMenu can
	 * apply it once the menu is built.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgress = false;
		} else {
			showProgress = true;
		}
	}

	/**
	 * Acts only when the service holds this playlist. The title is rewritten only after the title
	 * view was cleared, and a position of -1 shows 0:00. While audio plays, timeUpdater is posted
	 * on the time view to run after 1000 ms.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentDurationMillis = audioService.getPosition();
				if (currentDurationMillis != -1) {
					setTimeText(TimeFormatter.format(currentDurationMillis));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(timeUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			boolean playing = audioService.isPlaying();
			updatePlayPauseButtons(playing);
		}
	}

	/**
	 * The playlist reaches the manager through its static current-playlist slot, which is set
	 * before the save intent starts; the intent itself names only the file.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev260045.app399342.Radio75025.PlaylistManager.action.SAVE",
				null, this, Radio75025_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
				"Radio75025_playlist.json");
		Radio75025_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

}
