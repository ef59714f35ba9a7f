/*
 * Shows the app's radio playlist as a list with transport buttons, a context menu for each track
 * and a track info dialog. It drives the audio service by starting it with action intents while
 * bound to it. The playlist is either built directly from resource arrays or, when expandable,
 * loaded, expanded and saved by Radio75024_PlaylistManager, with results handed back through its
 * current-playlist accessors and broadcasts. onStart binds the service and registers the three
 * receivers, and onStop undoes both, so broadcasts reach the screen only while it is started. The
 * receivers and connection objects are given this activity and use its package-private fields such
 * as playlist, audioService, statusText and seekBar.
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
import android.text.format.DateUtils;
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

public class Radio75024 extends SherlockListActivity implements
		View.OnClickListener {

	private static final String THEME = "classic";

	private static boolean defaultFlag = true;

	/**
	 * Resolves the THEME name for the action bar setup in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper once.
	 */
	int themeStyle = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlaybackMode sourceType = PlaybackMode.STREAM;
	/**
	 * One toast is reused by showToast, so a new message replaces the text of the one on screen
	 * rather than queueing another.
	 */
	private Toast statusToast = null;

    /**
     * Looked up on first use; the audio service receiver writes the elapsed time through it.
     */
    TextView currentTimeView;
    /**
     * Looked up only by resetProgress, and cleared in onStop so the next use looks it up again;
     * while it is null, the receiver's position updates leave the bar alone.
     */
    SeekBar seekBar;

    /**
     * File name sent with every load, expand and save request to the playlist manager.
     */
    private final static String FILENAME = "Radio75024_playlist.json";
    private final static String FOLDER = "Radio75024/radio_playlist_399342_260045_75024";

    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	/**
	 * The running track info task started for dialog 3; onDestroy cancels it, and
	 * postTrackMetadata and a failed asset open clear it.
	 */
	BackgroundTask infoLoadTask;
	/**
	 * Track info dialog text: filled by the loaders, saved to and restored from the instance
	 * state, and shown by onPrepareDialog for dialog 2.
	 */
	String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoTitle;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's scroll view; read from the view only while the dialog shows,
     * and saved under TRACK_INFO_SCROLL_Y.
     */
    int trackInfoScrollY;

    private View trackInfoView;

	/**
	 * Restored from the instance state; while true, onPrepareDialog fills dialog 2 and onCreate
	 * requests the playlist load with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private PlaylistCacheSyncTask trackInfoTask;
	BackgroundTask listHelper;

    /**
     * Added to adapter positions to turn them into playlist indices; no line in this class assigns
     * it, so it is 0 and the two are equal.
     */
    private int listOffset;
    /**
     * List view state taken in onRestoreInstanceState and applied once in the next onResume.
     */
    private Parcelable listState;

    /**
     * Result of Playlist.isExpandable for the track arrays. When true, the playlist comes through
     * the manager instead of being built in onCreate, and onRestart and onStop act on it.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh action in the options menu; it is set whenever the playlist is found
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * Records that the spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows it at that point.
     */
    private boolean startProgressWhenReady;
    /**
     * Null until the menu is built, and null when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;

    Playlist playlist;
	AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
	/**
	 * Gates for the context menu entries and their handlers; with these values, only track info
	 * and share are offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareProviderEnabled = false;

    /**
     * serviceBinding is set before each bindService call, and both flags are cleared in onStop.
     * onStop unbinds if either flag is set, so a bind still in progress is also undone.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    boolean pendingRefresh = false;

    /**
     * Non-null only between onStart, which creates and registers them, and onStop, which
     * unregisters and drops them.
     */
    private Radio75024$AudioServiceReceiver audioServiceReceiver;
    private Radio75024$SetRingtoneReceiver ringtoneReceiver;
    private Radio75024$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * True only on a fresh creation; updateListView uses it to start track 0 once when the service
     * is idle, and then clears it.
     */
    boolean needsPlaylistSetup;
    private boolean configRetained;

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    String statusText;
    private final Handler handler = new Handler();
    /**
     * Item whose track info dialog 3 is loading; saved as GettingTrackInfo so that a recreated
     * activity knows a load was under way.
     */
    AudioItem pendingItem;
    /**
     * Compared with a live stream's URI by isNewHtml; a match skips the metadata load.
     */
    volatile String lastBadPageHtml;

    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

	/**
	 * Asks SetRingtoneService to install the item at groupId as the given sound type, after checks
	 * done in this order: external storage mounted, a playlist present, a valid item, not a live
	 * stream, and for ringtones a phone on the device. Each failed check ends in its own toast.
	 * For example, a ringtone request on a device whose phone type is NONE shows the wifi toast,
	 * while the same item requested as an alarm sound is sent on.
	 */
	private void setAsSound(int groupId, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// isValidIndex is checked first so an out-of-range position ends at the
				// could-not-get-item toast.
				AudioItem audioItem = playlist.isValidIndex(groupId) ? playlist.getItem(groupId) : null;
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						// The item, the playlist folder and the type travel as extras; the
						// service's outcome comes back as the broadcasts the ringtone receiver
						// listens for.
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", audioItem);
						serviceIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(serviceIntent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper sees the back press before the activity finishes.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands this playlist to the service and refreshes it first, so the play intent
			// acts on this list. The track index is the playlist's current one, or 0 without a
			// playlist, and the player type extra has the same value onStart binds with.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = 
							new Intent(audioService.getPlayAction(), 
									null, 
									this, 
									audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
				
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = 
							new Intent(audioService.getPauseAction(), 
									null, 
									this, 
									audioService.getClass());
					startService(serviceIntent);
				}
				
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = 
							new Intent(audioService.getStopAction(),
									null,
									this,
									audioService.getClass());
					startService(serviceIntent);
				}
				
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = 
							new Intent(audioService.getPreviousAction(), 
									null, 
									this, 
									audioService.getClass());
					startService(serviceIntent);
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
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = 
							new Intent(audioService.getNextAction(), 
									null, 
									this, 
									audioService.getClass());
					startService(serviceIntent);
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
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Item ids carry the adapter position given in onCreateContextMenu, and group ids pick the
	 * action. An item id of -1 goes to the superclass; otherwise listOffset turns the position
	 * into a playlist index, so the row at position 3 acts on track 3 while the offset is 0.
	 * Groups without a case also go to the superclass. Every group with a case returns true, even
	 * when its check blocks the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean wasHandled;
		int groupId = menuItem.getItemId();
		if (groupId == -1) {
			wasHandled = super.onContextItemSelected(menuItem);
		} else {
			wasHandled = true;
			int groupPosition = groupId + listOffset;
			// Stays -1 for groups that set no sound type; setAsSound is called only after one of
			// the three RingtoneManager types is assigned, so getSoundTypeName never receives -1.
			int ringtoneType = -1;
			switch (menuItem.getGroupId()) {
			case 1:	// Set Ringtone
				ringtoneType = RingtoneManager.TYPE_RINGTONE;
				if (ringtoneAllowed) {
					setAsSound(groupPosition, ringtoneType);
				}
				break;
			case 2: // Set notification sound
				ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
				if (notificationAllowed) {
					setAsSound(groupPosition, ringtoneType);
				}
				break;
			case 3: // Set alarm sound
				ringtoneType = RingtoneManager.TYPE_ALARM;
				if (alarmAllowed) {
					setAsSound(groupPosition, ringtoneType);
				}
				break;
			// Shares the chosen row rather than the playing track; the fallback text names the
			// action bar title.
			case 4: // Share
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item;
						item = playlist.getItem(groupPosition);
						if (item != null) {
							String shareText = buildNowPlayingText(item);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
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
			// Track info: the item is kept in pendingItem and dialog 3 is shown, and
			// onPrepareDialog for that dialog starts the load.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(groupPosition);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Downloads skip live streams and items not marked downloadable. With a bound cache
			// service the call is made directly; otherwise AudioCacheService is started with the
			// same URI. The last download argument takes the value of the AUTOPLAY extra: true
			// here, false in the next case.
			case 11: // Download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(groupPosition);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent serviceIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", audioItem.getUri());
							serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
					}
				}
				break;
			case 12: // Download Only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(groupPosition);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent serviceIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", audioItem.getUri());
							serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; unlike download and delete, there is no
			// intent fallback.
			case 13: // Cancel Download
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(groupPosition);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(groupPosition);
				break;
			case 15:
				playTrack(groupPosition);
				break;
			// Pause and stop act only when the row is the current track of the list the service
			// holds; autoplay is turned off before the intent is sent.
			case 16: // Pause
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(groupPosition);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent serviceIntent = 
								new Intent(audioService.getPauseAction(), 
										null, 
										this, 
										audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(groupPosition);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent serviceIntent = 
								new Intent(audioService.getStopAction(), 
										null, 
										this, 
										audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			// For the current track, the player is released and its cached progress reset to 0;
			// for any other row, only the progress is reset, which needs the cache service. Rows
			// are redrawn only when one of these happened, and nothing happens without an audio
			// service.
			case 18: // Clear
				if (audioService != null && playlist != null) {
					boolean updateNeeded = false;
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(groupPosition);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.release();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(groupPosition), 0);
						}
						updateNeeded = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(groupPosition), 0);
						updateNeeded = true;
					}
					if (updateNeeded) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Delete goes to the cache service directly when it is bound, and otherwise as a
			// DELETE intent for the item's URI.
			case 19: // Delete
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(groupPosition);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							Intent serviceIntent = new Intent("com.mivorio.dev260045.app399342.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI", audioItem.getUri());
							startService(serviceIntent);
						}
					}
				}
				break;
			default:
				wasHandled = super.onContextItemSelected(menuItem);
				break;
			}
		}
		return wasHandled;
	}

	/**
	 * Builds the share text for one item inside the listening_to string. With a title, whichever
	 * of album, artist and year are present follow in parentheses, comma separated, and a
	 * shareable URI is appended. Without a title, the URI alone is used and nothing else is added.
	 * Example: title "Song", album "A", no artist, year "1999" and shareable URI "u" give "Song
	 * (A, 1999) u"; a null item gives the string formatted with an empty text.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";
		if (audioItem != null) {
			nowPlayingText = audioItem.getTitle();
			if (nowPlayingText == null || nowPlayingText.length() <= 0) {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					nowPlayingText = audioItem.getUri();
				} else {
					nowPlayingText = "";
				}
			} else {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText += " (";
					if (hasAlbum) {
						nowPlayingText += album;
						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasArtist) {
						nowPlayingText += artist;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				if (audioItem.isUriShareable()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Names the sound type for the toasts; any type other than alarm, notification or ringtone
	 * throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String ringtoneName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			ringtoneName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneName;
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing the allowed age. onCreate
	 * passes 0 while track info is involved and a day otherwise; onRestart passes a day. The
	 * activity acts on the result only through the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * broadcasts handled by the playlist manager receiver.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent serviceIntent = new Intent("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.action.LOAD",
				null, this, Radio75024_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", FILENAME);
		serviceIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(serviceIntent);
	}

    /**
     * Creates the adapter on the first call and later only swaps its playlist, then restores the
     * scroll position that savePlaybackState stored, or 0 and 0 when none was saved.
     * needsPlaylistSetup is cleared only once a playlist and a service are both present, so a call
     * made before the service connects leaves it for a later call.
     */
    final void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio75024));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsPlaylistSetup && playlist != null && audioService != null) {
                boolean matchingList = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so track 0 plays when the service is idle, or when
                // it is stopped on a different playlist.
                if (audioService.isIdle() || audioService.isStopped() && !matchingList) {
                    playTrack(0);
                }
                needsPlaylistSetup = false;
			}
		}
	}

    /**
     * Clears the running task and the pending item before posting, so a later onSaveInstanceState
     * no longer records a load in progress; the display itself runs from the handler on the main
     * thread's queue.
     */
    final void postTrackMetadata(AudioItem item, StreamInfo streamInfo) {
        infoLoadTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Radio75024ShowTrackRunnable(this, item, streamInfo));
        }
    }

    // Fills the track info dialog fields from the stream metadata, or from the item alone.
    final void fillStreamTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // StreamInfo.empty() is compared by reference, so only that exact object counts as empty.
        // The song title follows the item title after two line separators: "Radio X" and "Tune"
        // give "Radio X", a blank line, then "Tune". A nonzero status reads as online. Artist,
        // album and year are cleared in every case, so dialog 2 hides those rows.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, streamInfo.getBitrate()))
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
     * True only with a bound cache service, a non-empty URL and an existing file at the cache path
     * for that URL.
     */
    final boolean isCached(String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getPath(url)).exists();
    }

    /**
     * Hands newPlaylist to the service while keeping the service's place. If the service holds a
     * list that differs from the activity's playlist, the new list must match it or nothing is
     * handed over. The service's current index is then reused when it still points at the playing
     * item; otherwise the playing item is looked up in the new list, first as an item and then by
     * URI. Example: active index 4 holds the playing item, so the new list gets index 4; if it did
     * not, and the URI sits at 5 in the new list, the new list gets 5.
     */
    final void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist activePlaylist = audioService.getPlaylist();
            if (activePlaylist != null) {
                Playlist.getEmpty();
                // When called from the receivers, playlist is already the new list here, so this
                // compares the service's list with the incoming one.
                if (!activePlaylist.equals(playlist)) {
                    // If there is an active playlist, the playlist must still be compatible for it to do
                    // anything.  If not, this playlist gets ignored.
                    if (!activePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // If active playlist has a current index not matching the current item, try to fix it.
                    int similarIndex = activePlaylist.getCurrentIndex();
                    if (similarIndex == -1 ||
                            !java.util.Objects.equals(activePlaylist.getItem(similarIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            similarIndex = newPlaylist.indexOf(currentItem);
                            if (similarIndex == -1) {
                                similarIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            similarIndex = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(similarIndex)) {
                        newPlaylist.setCurrentIndex(similarIndex);
                    }
                }
                // The service state is copied onto the new list whenever the service had a list.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

	/**
	 * Applies the mode to this playlist and to the service's, stores its name under PLAYLIST_MODE,
	 * and toasts only a non-empty message; the options menu path passes null, so it changes the
	 * mode without a toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist activePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (activePlaylist != null) {
			activePlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Works like setPlaylistMode for repeat, except that the service is set directly rather than
	 * through its playlist, and the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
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
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Pause shows only while playing and while the service holds this playlist, and play shows
	 * otherwise, so a service playing another list still shows play here. Each button is looked up
	 * on first use.
	 */
	final void updatePlayPauseButtons(boolean isPlaying) {
		boolean playingCurrentList = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
		if (playButton != null) {
			if (playingCurrentList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
		if (pauseButton != null) {
			if (playingCurrentList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False for null and for the URI last recorded in lastBadPageHtml; in that case
	 * onPrepareDialog shows empty stream info instead of loading.
	 */
	final boolean isNewHtml(String contentHtml) {
		return contentHtml != null && !contentHtml.equals(lastBadPageHtml);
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
	 * Selects trackNumber locally, then reads the item through the list adapter, so the adapter
	 * must already be set. With an item and a service, the playlist goes to the service with
	 * autoplay off, and a play intent carries the index. trackTitleView is dropped so that
	 * updatePlaybackUi takes the title from the service. If the service is not yet bound, the play
	 * intent is also used to bind, and serviceBinding keeps onStart from binding a second time.
	 */
	final void playTrack(int trackNumber) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackNumber);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(trackNumber);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent serviceIntent = 
					new Intent(audioService.getPlayAction(), 
							null, 
							this, 
							audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", trackNumber);
			startService(serviceIntent);
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding  = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

    /**
     * Null or empty messages are ignored; a single toast is created on first use and reused after
     * that.
     */
    void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * The view is looked up on first use; the text is dropped if the layout has no such view.
	 */
	final void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * statusText is stored even when the view is missing, so the title reaches onSaveInstanceState
	 * and the receivers' no-track comparisons.
	 */
	final void setTrackTitle(String requestTitle) {
		statusText = requestTitle;
		if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
		if (trackTitleView != null) {
            trackTitleView.setText(requestTitle);
		}
	}

	/**
	 * Builds a playlist with the folder, the current playlist mode, repeat OFF and this class as
	 * owner, and hands it to the manager as its current playlist. It then starts the EXPAND
	 * request, with the four track resource arrays as ids, and asks for a save afterwards. The
	 * receiver hides the spinner on the expanded broadcast or on an ERROR_EXPANDING error. If the
	 * builder returns null, a toast appears and the list is shown with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.action.EXPAND", 
											null, 
											getApplicationContext(), 
											Radio75024_PlaylistManager.class);
		Playlist expandPlaylist = new PlaylistExpander(this).setPath(FOLDER)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
                .build();
		if (expandPlaylist != null) {
			Radio75024_PlaylistManager.setCurrentPlaylist(expandPlaylist);
			serviceIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", R.array.Radio75024_track_files);
			serviceIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio75024_track_titles);
			serviceIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio75024_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio75024_track_types);
			serviceIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", FILENAME);
			serviceIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * The mode comes from this playlist, else from the service, else SEQUENTIAL.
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
	 * Stores the first visible row and its top offset in pixels, which updateListView passes to
	 * setSelectionFromTop. Example: with row 7 first and 30 pixels of it scrolled off, listIndex
	 * is 7 and listTop is -30. With a playlist, the player state name and the current index are
	 * stored too; an empty list has no child, so its top is 0.
	 */
	private void savePlaybackState() {
		int firstVisible = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int firstTop = firstView == null ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", firstTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when a service is set, a playlist exists and playlist.matches reports the
	 * service's list; the audio service receiver gates all of its work on it.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playingThisList = 
				audioService != null && 
				playlist != null &&
				playlist.matches(audioService.getPlaylist());
		return playingThisList;
	}

	/**
	 * The time runs again: the blink stops and the time view shows. Needs the time view to have
	 * been found already; otherwise nothing happens.
	 */
	final void stopTimeBlink() {
		if (timeBlink != null && currentTimeView != null) {
			timeBlink.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Assumes a phone when no TelephonyManager is returned; otherwise only a phone type other than
	 * NONE counts.
	 */
	private boolean hasTelephony() {
		boolean telephonySupported = true;
		TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephony != null) {
			int nPhoneType = telephony.getPhoneType();
			telephonySupported = nPhoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return telephonySupported;
	}

	/**
	 * Prefers the service's current track: its now-playing text, unless that is the no-track
	 * string, plus a shareable URI. Without a current service track, the playlist's current item
	 * is described by buildNowPlayingText. With neither, the text names the action bar title. The
	 * result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShareable()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			shareText = buildNowPlayingText(audioItem);
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

    /**
     * If the menu is not built yet, the request is remembered and onCreateOptionsMenu replays it.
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
	 * Called for the Stopped state; this is the only place that looks up the seek bar.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Also cancels a spinner still waiting for the menu, so a menu built later does not show it.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service holds this playlist. The title is taken from the service
	 * only when the title view has not been looked up yet, which playTrack and onStop force by
	 * clearing it. A position of -1 reads 0:00, and while the service plays, positionUpdater is
	 * posted to run after 1000 ms on the time view.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			boolean hasTrack = audioService.hasCurrentTrack();
			if (hasTrack) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int playedTime = audioService.getPosition();
				if (playedTime != -1) {
					setCurrentTimeText(TimeFormatter.format(playedTime));
				} else {
					setCurrentTimeText("0:00");
				}

				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The playlist is set on the manager before the SAVE intent starts, because the intent carries
	 * only the file name.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.action.SAVE", null, this, Radio75024_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", FILENAME);
		Radio75024_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	/**
	 * The time stands still: the time view blinks until stopTimeBlink.
	 */
	final void startTimeBlink() {
		if (timeBlink != null) {
			timeBlink.start();
		}
	}

    /**
     * Both connections are given this activity and are passed to bindService and unbindService.
     */
    private ServiceConnection audioConnection = new Radio75024AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio75024CacheServiceConnection(this);

    /**
     * Started by startTimeBlink, and stopped by stopTimeBlink and onStop.
     */
    PositionPoller timeBlink = new PositionPoller(new Radio75024BlinkRunnable(this));
	/**
	 * Posted by updatePlaybackUi to run one second later while the service plays.
	 */
	Runnable positionUpdater = new Radio75024ProgressUpdater(this);
	/** Whether Radio75024BlinkRunnable shows the time view on its next run. */
	boolean blinkVisible;

	/**
	 * Builds the controls and theme, restores the saved screen state, and then obtains the
	 * playlist in one of three ways: directly from the resource arrays, through a manager load,
	 * or, when the manager is already busy, by leaving it to the manager's broadcasts. The service
	 * is not bound here; onStart does that.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.audio_list);

        // The controls come from a stub inflated with the radio layout; if inflation returns
        // nothing, the stub is hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(0xFFFFFFFF);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)view.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A parse failure leaves the title in its layout color.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Just catching.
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

		// The theme id is resolved only once per instance.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themeHelper.resolve(this, THEME));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
	    // Long presses on rows open the menu built in onCreateContextMenu.
	    registerForContextMenu(listView);
	   
	    backgroundImage = (ImageView) findViewById(R.id.background_image);
	    if (backgroundImage != null) {
			ImageLoader.loadResource(backgroundImage, getResources(), R.drawable.radio75024_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
		}

		boolean shouldUpdate = false;
	    // The keys match those written in onSaveInstanceState; a pending track info item or a
	    // showing dialog marks that fresh data is wanted.
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	lastBadPageHtml = savedInstanceState.getString("LastBad7Html");
	    	pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	    	shouldUpdate = pendingItem != null || showingTrackInfo;
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
	    	statusText = savedInstanceState.getString("StatusText");
	    	if (statusText != null) {
	    		setTrackTitle(statusText);
	    	}
	    	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    // Only a fresh start may start track 0 automatically in updateListView.
	    needsPlaylistSetup = savedInstanceState == null;

		// When the manager is idle, an expandable list is requested from the saved file, with a
		// max age of 0 while track info is involved and one day otherwise. A list that is not
		// expandable is built now from the four arrays and shown at once.
		if (!Radio75024_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio75024_track_types, R.array.Radio75024_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = showingTrackInfo || shouldUpdate ? 0 : DateUtils.DAY_IN_MILLIS;
				requestPlaylistLoad(maxAgeMillis);
			} else {
				playlist = new PlaylistExpander(this).setPath(FOLDER)
						.addTracks(this, R.array.Radio75024_track_files, R.array.Radio75024_track_titles,
								R.array.Radio75024_track_descriptions, R.array.Radio75024_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				updateListView(listView);
			}
		} else {
			// While the manager is busy, the playlist is left to its broadcasts; a fresh start
			// only recomputes the flags, and a running expansion gets the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio75024_track_types, R.array.Radio75024_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio75024_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
	    
	    // The hardware volume keys adjust the music stream while this screen is shown.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityTracker.track(this);
		Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			lastRotation = defaultDisplay.getRotation();
		}
    }
	
	/**
	 * Adds entries only for a valid playlist index: track info when the item exists, then ringtone
	 * (only with a phone), notification, alarm and share as their flags allow. Item ids hold the
	 * adapter position, not the playlist index; onContextItemSelected adds listOffset back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int groupPosition = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(groupPosition)) {
			AudioItem item = playlist.getItem(groupPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				String caption = getString(R.string.audio_context_menu_track_info);
				menu.add(6, info.position, 0, caption);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed) {
				if (hasTelephony()) {
					String caption = getString(R.string.audio_context_menu_ringtone);
					menu.add(1, info.position, 0, caption);
				}
			}
			if (notificationAllowed) {
				String caption = getString(R.string.audio_context_menu_notification_sound);
				menu.add(2, info.position, 0, caption);
			}
			if (alarmAllowed) {
				String caption = getString(R.string.audio_context_menu_alarm_sound);
				menu.add(3, info.position, 0, caption);
			}
			if (shareAllowed) {
				String caption = getString(R.string.audio_context_menu_share);
				menu.add(4, info.position, 0, caption);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id and then reused, so content for each showing is
	 * filled in onPrepareDialog, and dialog 2 keeps its view in trackInfoView for that purpose.
	 * Dialog 3 is the indeterminate wait shown while a track info task runs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this)).setOnCancelListener(new DialogCancelListener(this))
					.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio75024CancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Share is kept only when shareProviderEnabled is set, with its intent built at this point.
	 * The refresh item stays only when needRefreshAction is set, and a spinner requested before
	 * this point starts here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
        inflater.inflate(R.menu.default_options_menu, menu);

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
		// Cancels the info task, then drops the service reference and the background drawables.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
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
	 * Negative indices are ignored; any other tap plays that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int groupPosition = position + listOffset;
		if (groupPosition >= 0) {
			playTrack(groupPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position before expanding. The shuffle items leave menuHandled
	 * false, so after changing the mode they are also offered to ActionBarHelper and the
	 * superclass. Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuHandled = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			menuHandled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = 
						new Intent(audioService.getStopAction(), 
								null, 
								this, 
								audioService.getClass());
				startService(serviceIntent);
			}
			menuHandled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			menuHandled = true;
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
				menuHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				menuHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				menuHandled = true;
			}
			break;
		case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            menuHandled = true;
			break;
		}
		if (!menuHandled) {
			menuHandled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return menuHandled;
	}

	/**
	 * Scroll position and player state are saved on every pause, so updateListView can restore
	 * them.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackState();
		configRetained = false;
	}

	/**
	 * For dialog 2, each section's heading, line view and text show only when that text is
	 * non-empty, and an empty title falls back to the no-title string. The description's scroll
	 * position is restored by a runnable posted to run after layout. Nothing is filled unless
	 * showingTrackInfo is set.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView view;
					View headingView;
					View lineView;

					view = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (view != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							view.setText(trackInfoTitle);
						} else {
							view.setText(getString(R.string.track_has_no_title));
						}
					}

					headingView = trackInfoView.findViewById(R.id.artist_heading);
					lineView = trackInfoView.findViewById(R.id.artist_line);
					view = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(trackInfoArtist);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					view = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(trackInfoAlbum);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					view = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(trackInfoYear);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(trackInfoShoutcast);
							view.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					view = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (view != null) {
							view.setText(trackInfoDescription);
							view.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Radio75024ScrollToPositionRunnable(this, scrollView));
							}
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (view != null) {
							view.setVisibility(View.GONE);
						}
					}

				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the matching load. Live streams fetch stream metadata unless
			// isNewHtml rejects the URI, in which case empty info shows at once. Assets are opened
			// by file descriptor, and other items load from their URI. Without a pending item, an
			// error runnable is posted.
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					if (isNewHtml(audioItem.getUri())) {
						pendingItem = audioItem;
						PlaybackErrorListener streamContentHandler = new PlaybackErrorListener(this, audioItem);
						MetadataTask streamTagLoader = new MetadataTask(streamContentHandler);
						infoLoadTask = streamTagLoader;
						streamTagLoader.execute(audioItem.getUri());
					} else {
						postTrackMetadata(audioItem, StreamInfo.empty());
					}
				} else {
					pendingItem = audioItem;
					Radio75024TrackInfoListener trackContentHandler = new Radio75024TrackInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(trackContentHandler);
						infoLoadTask = assetInfoTask;
						try {
							String url = audioItem.getUri();
							// The asset path joins the folder and the URI, so folder "music" and
							// URI "a.mp3" give "music/a.mp3"; a null or empty folder uses the URI
							// alone.
							String path = playlist != null ? playlist.getFolder() : null;
							if (path == null || "".equals(path)) {
								path = url;
							} else {
								path += "/" + url;
							}
							AssetFileDescriptor assetFd = getAssets().openFd(path);
							assetInfoTask.execute(assetFd);
						} catch (IOException ex) {
							ex.printStackTrace();
							infoLoadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackDialogRunnable(this, audioItem));
							}
						}
					} else {
						MetadataLoadTask trackInfoLoadTask = new MetadataLoadTask(trackContentHandler);
						infoLoadTask = trackInfoLoadTask;
						trackInfoLoadTask.execute(audioItem.getUri());
					}
				}
			} else if (handler != null) {
				handler.post(new Radio75024TrackInfoErrorRunnable(this));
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
		// Only an expandable playlist is refreshed: a last status of EXPANDED expands again, and
		// SAVED reloads with a max age of one day; any other status leaves the list as it is.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio75024_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume applies it to the list view.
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
		// configRetained is set here and cleared in onPause.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back, plus listState for onRestoreInstanceState. The dialog's
	 * scroll offset is read from the view only while the dialog shows; otherwise the offset is not
	 * written and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle saveBundle) {
		super.onSaveInstanceState(saveBundle);
		listState = getListView().onSaveInstanceState();
		saveBundle.putParcelable("listState", listState);
		if (pendingItem != null) {
			saveBundle.putParcelable("GettingTrackInfo", pendingItem);
		}
		saveBundle.putString("LastBad7Html", lastBadPageHtml);
		saveBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					saveBundle.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		saveBundle.putString("TrackInfoTitle", trackInfoTitle);
		saveBundle.putString("TrackInfoAlbum", trackInfoAlbum);
		saveBundle.putString("TrackInfoArtist", trackInfoArtist);
		saveBundle.putString("TrackInfoYear", trackInfoYear);
		saveBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		saveBundle.putString("TrackInfoDescription", trackInfoDescription);
		saveBundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		saveBundle.putBoolean("NeedRefreshAction", needRefreshAction);
		saveBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		saveBundle.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is already bound or binding, registers each receiver that
	 * is not yet registered, and then refreshes the controls from whatever service is already set.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeStyle);
		sourceType = PodcastPreferences.getPlaybackMode(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter =
                    new IntentFilter("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio75024$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = 
					new IntentFilter("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio75024$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
        if (playlistManagerReceiver == null) {
            IntentFilter managerFilter =
                    new IntentFilter("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerFilter.addAction("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerFilter.addAction("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.ERROR");
            managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio75024$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, managerFilter);
            }
        }
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the track info task, stops the blink, unbinds, and unregisters everything onStart set up.
	 * The cached title view and seek bar are dropped so the next start looks them up again, and
	 * any spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio75024_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (timeBlink != null) {
            timeBlink.stop();
        }
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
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
