/*
 * Screen that lists the radio playlist's tracks and drives a bound audio service through play,
 * pause, stop, previous, next, shuffle and repeat controls. A context menu offers track info,
 * sharing and setting a track as a sound. onStart binds the service and registers receivers for
 * playback, ringtone and playlist-manager broadcasts, and onStop unbinds them, so the receivers
 * only touch this screen's fields between those calls. The playlist is either built in memory from
 * resource arrays or, when the resources mark it expandable, loaded or expanded by the playlist
 * manager service and delivered through the playlist receiver. Track info is fetched by background
 * tasks that report through postTrackInfo, and dialog, list-position and title state survive
 * recreation through the bundle and preferences.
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

public class Radio75039 extends SherlockListActivity
        implements View.OnClickListener {

    // For code clarity
    private static final long ONE_DAY = 1000L * 60L * 60L * 24L;

    // Themes
    private static boolean sFirstRun = true;
    /**
     * Shared by every instance; onCreate asks it to resolve the action bar style name passed to
     * ActionBarHelper.setup.
     */
    private static ThemeHelper sHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate fetches it once from ActionBarHelper, and onStart
     * reapplies it so that theme changes show without recreating the screen.
     */
    int themeId = -1;

    // Player type
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * Fixed options of this screen: the elapsed time is shown, repeat is off by default.
     */
    static boolean showsElapsedTime() {
        return true;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    // Playlist
    private boolean playlistExpandable;
    /**
     * The list shown on screen and handed to the service before each play. It can be null until
     * the playlist manager delivers one, and the playlist receiver replaces it on every load or
     * expansion.
     */
    Playlist playlist;

    // Receivers
    private Radio75039$AudioServiceReceiver audioReceiver;
    /**
     * Each receiver is non-null only between onStart and onStop. onStart uses null to avoid
     * registering twice, and onStop unregisters and clears each one.
     */
    private Radio75039$SetRingtoneReceiver ringtoneReceiver;
    private Radio75039$PlaylistManagerReceiver playlistReceiver;

    // Service connection
    AudioService audioService;
    /**
     * The connection objects are created with the screen and reused for every bind and unbind, so
     * unbindService receives the same instance that bindService got.
     */
    private ServiceConnection playerConnection = new Radio75039PlayerServiceConnection(this);
    /**
     * Set just before bindService and cleared in onStop. Together with serviceBound it stops
     * onStart from binding twice and lets onStop unbind a connection that is still in progress.
     */
    private boolean serviceBinding = false;
    boolean serviceBound = false;
    private ServiceConnection cacheConnection = new Radio75039CacheServiceConnection(this);
    /**
     * Null while the cache service is not connected; the context-menu download and delete actions
     * then fall back to start intents.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;

    // Saved state for config changes
    private boolean retainingConfig;
    private BackgroundTask refreshTask;
    /**
     * currentTask holds the running track-info lookup so that onDestroy can cancel it, and
     * postTrackInfo or a failed asset open clears it.
     */
    BackgroundTask pendingRequest;
    BackgroundTask currentTask;
    /**
     * Track whose info is being fetched for dialog 3. It is saved in the bundle, and a non-null
     * value after recreation means a lookup was interrupted.
     */
    AudioItem pendingItem;
    /**
     * The trackInfo fields hold the text shown by dialog 2. setTrackInfo fills them,
     * onPrepareDialog reads them, and they round-trip through the saved-instance bundle.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Saved to and restored from the bundle. A live stream whose URI equals this value skips the
     * metadata fetch and is shown with empty stream info.
     */
    volatile String lastHtml;
    /**
     * Vertical scroll of the track-info description, captured in onSaveInstanceState and reapplied
     * by a runnable posted from onPrepareDialog.
     */
    int infoScrollY;
    /**
     * Records a spinner request made while the refresh menu item did not exist yet.
     * onCreateOptionsMenu shows the spinner once the item is found, and the flag is saved across
     * recreation.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it from whether the playlist
     * is expandable.
     */
    private boolean needRefreshAction;

    // Permission state
    private boolean ringtoneAllowed = false;
    /**
     * With their initial values these flags and ringtoneAllowed leave track info and share as the
     * only context-menu entries.
     */
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * While false, onCreateOptionsMenu removes the share action item, and sharing is reached only
     * through the menu's share handling or the context menu.
     */
    private boolean shareEnabled = false;

    // Position
    boolean dirty = false;
    /**
     * Created while the screen is constructed on the main thread, so runnables posted to it run on
     * the UI thread; track-info results and failures are posted through it.
     */
    private final Handler handler = new Handler();
    /**
     * Added to adapter positions to get playlist indexes. No code in this class changes it from 0,
     * so positions and indexes are the same.
     */
    private int listOffset;
    /**
     * Holds the list view state between onRestoreInstanceState and onResume, which applies it and
     * clears it.
     */
    private Parcelable listState;

    // Screen orientation
    private int rotation = -1;

    // Widgets for audio player controls
    private ImageView backgroundView;
    private TextView trackTitleView;
    /**
     * Package-visible widget fields that the receivers and runnables update. onStop clears seekBar
     * and trackTitleView, and the helpers look them up again from the layout when needed.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Widget for refresh indicator
    private MenuItem refreshItem;

    /**
     * One Toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;

    // The current text to display on the Audio or Video tab
    String statusText;

    // If set then update the list and start playing if the service asks for it
    boolean needsSync;

    // Set while the cache service is connected
    boolean autoStart;

    // View for the track info dialog
    private View trackInfoView;

    // Time display blinking while paused
    PositionPoller timeBlink = new PositionPoller(
            new PlaybackBlinkRunnable(this));

    // Periodic update of the current position
    Runnable positionUpdater = new PlaybackProgressRunnable(this);

    /**
     * Builds the listening-to share text for a track. It uses the item title followed, when
     * present, by metadata in parentheses in the order track title, album, artist, and then the
     * URI for shareable items. Example: item title Station, track title Song and artist Band give
     * Station (Song, Band). Without an item title the URI alone is used, and a null track formats
     * an empty string into the listening_to resource.
     */
    private String describeTrack(final AudioItem track) {

        // Get the track name. Use something if the track name is not set
        String listeningTo = "";
        if (track != null) {
            final String trackName = track.getTitle();
            if (trackName != null && trackName.length() > 0) {
                listeningTo = trackName;

                // Get metadata
                final String trackTitle = track.getTrackTitle();
                final String trackAlbum = track.getAlbum();
                final String trackArtist = track.getArtist();
                final boolean haveTitle = trackTitle != null && trackTitle.length() > 0;
                final boolean haveAlbum = trackAlbum != null && trackAlbum.length() > 0;
                final boolean haveArtist = trackArtist != null && trackArtist.length() > 0;

                // Append any available metadata
                if (haveTitle || haveAlbum || haveArtist) {
                    // Only the metadata present is listed, with a comma between items: album and
                    // artist without a track title give (Album, Artist).
                    listeningTo += " (";
                    if (haveTitle) {
                        listeningTo += trackTitle;
                        if (haveAlbum) {
                            listeningTo += ", " + trackAlbum;
                        }
                        if (haveArtist) {
                            listeningTo += ", " + trackArtist;
                        }
                    } else if (haveAlbum) {
                        listeningTo += trackAlbum;
                        if (haveArtist) {
                            listeningTo += ", " + trackArtist;
                        }
                    } else if (haveArtist) {
                        listeningTo += trackArtist;
                    }
                    listeningTo += ")";
                }

                // If the item is a stream also add the stream URL
                if (track.isUriShareable()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }
                    listeningTo += track.getUri();
                }
            } else {
                final String fileName = track.getUri();
                if (fileName != null && fileName.length() > 0) {
                    listeningTo = track.getUri();
                }
            }
        }
        return getString(R.string.listening_to, listeningTo);
    }

    /**
     * Only delegates, so results from started activities get the default handling.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper runs before super, because super.onBackPressed normally finishes
        // the screen.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player control buttons by view id, for the controls inflated from the
     * radio_controls layout.
     */
    @Override
    public void onClick(final View clicked) {

            // Wouldn't run otherwise
            if (clicked == null) {
                return;
            }

            // Take action
            final int controlId = clicked.getId();

     		if (controlId == R.id.play) {
     			if (audioService != null) {
     				// The service is given this screen's playlist before the start intent, so it
     				// plays this list. The intent carries the playlist's current index, or 0
     				// without a playlist, and player type 3.
     				audioService.setPlaylist(playlist);
     				audioService.refresh();

     				final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", 3);
     				startService(playIntent);
     			}
     		} else if (controlId == R.id.pause) {
     			if (audioService != null) {
     				final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
     				startService(pauseIntent);
     			}
     		} else if (controlId == R.id.stop) {
     			if (audioService != null) {
     				final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
     				startService(stopIntent);
     			}
     		} else if (controlId == R.id.prev) {
     			// When the service holds this playlist the command goes to the service. Otherwise
     			// only the local selection moves back and the list is redrawn, without starting
     			// playback.
     			if (isPlayingPlaylist()) {
     				final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
     				startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
     		} else if (controlId == R.id.next) {
     			if (isPlayingPlaylist()) {
     				final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
     				startService(nextIntent);
     			} else if (playlist != null) {
     				// MANUAL tells the playlist that the user asked for the next track, as opposed
     				// to advancing at the end of one.
     				playlist.next(AdvanceMode.MANUAL);
     				final BaseAdapter adapter = (BaseAdapter) getListAdapter();
     				if (adapter != null) {
     					adapter.notifyDataSetChanged();
     				}
     			} else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
     			}
     		} else if (controlId == R.id.indicator_shuffle_box) {
     			final String message;
     			// Any mode other than SEQUENTIAL counts as shuffling, so a press from any such
     			// mode switches back to sequential.
     			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
     				// Start shuffling
     				message = getString(R.string.audio_shuffle_is_on);
     				setPlaylistMode(PlaylistMode.SHUFFLE, message);
     			} else {
     				// Stop shuffling
     				message = getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
     			}
     		} else if (controlId == R.id.indicator_repeat_box) {
     			final String message;
     			final RepeatMode repeatMode;
     			// Each press cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. Without
     			// a playlist the current mode is taken as OFF, so the first press selects
     			// ONE_TRACK.
     			switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
     						case OFF:
     							message = getString(R.string.repeating_current_song);
     							repeatMode = RepeatMode.ONE_TRACK;
     							setRepeatMode(repeatMode, message);
     							break;
     						case ONE_TRACK:
     							message = getString(R.string.repeating_all_songs);
     							repeatMode = RepeatMode.ALL_TRACKS;
     							setRepeatMode(repeatMode, message);
     							break;
     						case ALL_TRACKS:
     							message = getString(R.string.repeat_is_off);
     							repeatMode = RepeatMode.OFF;
     							setRepeatMode(repeatMode, message);
     							break;
     						default:
     							break;
     			}
     		}
    }

    /**
     * Dispatches context-menu choices by group id. onCreateContextMenu stores the adapter position
     * as the item id, and adding listOffset turns it into a playlist index.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = false;

        // Keep Android happy
        final int menuItemIndex = item.getItemId();
        // An item id of -1 carries no position, so such items go straight to the default handling.
        if (menuItemIndex == -1) {
            return super.onContextItemSelected(item);
        }

        // Allow for scrolling
        final int position = listOffset + menuItemIndex;

        // Take the correct action depending on which menu action was taken
        switch (item.getGroupId()) {
            case 1: {
                // Use as ringtone
                handled = true;
                if (ringtoneAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                // Use as notification sound
                handled = true;
                if (notificationAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                // Use as alarm sound
                handled = true;
                if (alarmAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            case 4: {
                // Share the selected track
                handled = true;
                if (shareAllowed) {
                    final Intent shareIntent;

                    // Get the current track
                    final Playlist selectedPlaylist = playlist;
                    if (selectedPlaylist != null) {
                        final AudioItem track = selectedPlaylist.getItem(position);
                        if (track != null) {
                            String listeningTo = describeTrack(track);
                            // If the description comes back empty, the app title from the action
                            // bar is shared instead.
                            if (listeningTo.length() == 0) {
                                listeningTo = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeId));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }

            case 6: {
                // Track info
                handled = true;
                final Playlist selectedPlaylist = playlist;
                if (selectedPlaylist != null) {
                    final AudioItem track = selectedPlaylist.getItem(position);
                    if (track != null) {
                        track.getType().isLiveStream();
                        // Stores the track and opens dialog 3; onPrepareDialog then starts the
                        // metadata lookup for pendingItem.
                        pendingItem = track;
                        showDialog(3);
                    }
                }
                break;
            }

            case 11: {
                // Download the track then play it
                handled = true;
                final Playlist playlist = this.playlist;
                if (playlist != null) {
                    final AudioItem track = playlist.getItem(position);
                    // Only downloadable tracks that are not live streams qualify. A bound cache
                    // service downloads directly with autoplay true; otherwise a DOWNLOAD intent
                    // with the URI asks the cache service, starting it if needed.
                    if (track != null && track.isDownloadable()
                            && !track.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(track.getUri(), false, true);
                        } else {
                            // Use an intent in case service is being destroyed
                            final Intent playIntent = new Intent(
                                    "com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            playIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
                                    track.getUri());
                            playIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY",
                                    true);
                            startService(playIntent);
                        }
                    }
                }
                break;
            }

            case 12: {
                // Download the track
                handled = true;
                final Playlist playlist = this.playlist;
                if (playlist != null) {
                    final AudioItem track = playlist.getItem(position);
                    if (track != null && track.isDownloadable()
                            && !track.getType().isLiveStream()) {
                        // Same as the previous case, except that autoplay is false, so the track
                        // is only downloaded.
                        if (cacheService != null) {
                            cacheService.download(track.getUri(), false, false);
                        } else {
                            // Use an intent in case service is being destroyed
                            final Intent downloadIntent = new Intent(
                                    "com.mivorio.dev260045.app399342.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
                                    track.getUri());
                            downloadIntent.putExtra("com.mivorio.dev260045.app399342.extra.AUTOPLAY",
                                    false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            }

            case 13: {
                // Play from the cache
                handled = true;
                final Playlist playlist = this.playlist;
                // Cancels any download of the selected item's URI through the bound cache service;
                // nothing happens while the cache service is not connected.
                if (playlist != null && cacheService != null) {
                    final AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        cacheService.cancelDownload(track.getUri());
                    }
                }
                break;
            }

            // Groups 14 and 15 both select and play the track at the position through playTrack.
            case 14: {
                handled = true;
                playTrack(position);
                break;
            }

            case 15: {
                handled = true;
                playTrack(position);
                break;
            }

            case 16: {
                // Pause
                handled = true;
                final Playlist selectedPlaylist = playlist;
                // Acts only when the service holds this playlist and the chosen row is its current
                // track. Autoplay is switched off before the pause intent is sent.
                if (audioService != null && selectedPlaylist != null
                        && selectedPlaylist.matches(audioService.getPlaylist())
                        && selectedPlaylist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            }

            case 17: {
                // Stop
                handled = true;
                final Playlist selectedPlaylist = playlist;
                // Same guard as pause; autoplay is switched off before the stop intent is sent.
                if (audioService != null && selectedPlaylist != null
                        && selectedPlaylist.matches(audioService.getPlaylist())
                        && selectedPlaylist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            }

            case 18: {
                handled = true;
                // Reset the selected item, releasing the player first if it is the current one
                final Playlist selectedPlaylist = playlist;
                if (audioService != null && selectedPlaylist != null) {
                    final boolean resetSelected;
                    // For the current track the player is released as well. The cached progress
                    // for the item's URI is reset to 0 whenever the cache service is connected,
                    // and the list is redrawn only when something was reset.
                    if (selectedPlaylist.matches(audioService.getPlaylist())
                            && selectedPlaylist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.release();
                        if (cacheService != null) {
                            cacheService.setProgress(selectedPlaylist.getUri(position), 0);
                        }
                        resetSelected = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(selectedPlaylist.getUri(position), 0);
                        resetSelected = true;
                    } else {
                        resetSelected = false;
                    }
                    if (resetSelected) {
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case 19: {
                handled = true;
                // Delete the selected item
                final Playlist selectedPlaylist = playlist;
                if (selectedPlaylist != null) {
                    final AudioItem track = selectedPlaylist.getItem(position);
                    if (track != null) {
                        // The item is deleted through the bound cache service, or else through a
                        // DELETE intent carrying its URI.
                        if (cacheService != null) {
                            cacheService.deleteItem(track.getUri());
                        } else {
                            // Use an intent in case service is being destroyed
                            final Intent deleteIntent = new Intent(
                                    "com.mivorio.dev260045.app399342.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev260045.app399342.extra.FROM_URI",
                                    track.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }

            default:
                break;
        }

        // Return true if the action was handled
        if (!handled) {
            // Unknown groups fall through to the default handling, which returns false unless the
            // framework handles the item.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(final Bundle icicle) {
        // Sets up the layout and controls, restores bundle state, then either builds the playlist
        // or asks the manager for it, and records the display rotation.
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        // Get the music controls
        final ViewStub stub = ((ViewStub) findViewById(R.id.music_controls));

        // Inflate what was selected as the layout for the view stub
        if (stub != null) {
            // Select the layout for the view stub
            stub.setLayoutResource(R.layout.radio_controls);

            // Keep the IDs from the layout resource
            stub.setInflatedId(-1);

            // Get the view for the audio player controls from the inflated view stub
            final View audioControlsView = stub.inflate();

            // If a view was inflated set up a reference to it
            if (audioControlsView != null) {
                // A colour string that ColorParser rejects with IllegalArgumentException leaves
                // the title in the layout's own colour.
                final TextView trackTitleView = (TextView) audioControlsView
                        .findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (final IllegalArgumentException e) {
                    }
                }
            } else {
                // Get rid of the stub
                stub.setVisibility(View.GONE);
            }
        }

        // Attach listeners to audio player controls
        if (playButton == null) {
            // Each button is looked up only if not already cached, and gets this screen as its
            // click listener; a missing button is skipped.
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

        // Set up the action bar
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false,
                    sHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // Attach the listeners
        final ListView list = getListView();
        // Long presses on the list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        // Lightweight image load of background
        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null) {
            ImageLoader.loadResource(backgroundView,
                    getResources(), R.drawable.radio75039_background_image);
        }

        // Frosting
        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // Bring back prior state, if any
        boolean gettingTrackInfo = false;
        // The bundle is non-null only when the screen is recreated. Its keys match the ones
        // written in onSaveInstanceState.
        if (icicle != null) {
            this.showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            this.lastHtml = icicle.getString("LastBad7Html");
            this.pendingItem = (AudioItem) icicle
                    .getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                gettingTrackInfo = true;
            }

            this.trackInfoTitle = icicle.getString("TrackInfoTitle");
            this.trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            this.trackInfoArtist = icicle.getString("TrackInfoArtist");
            this.trackInfoYear = icicle.getString("TrackInfoYear");
            this.trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = icicle
                    .getString("TrackInfoDescription");

            this.infoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            this.statusText = icicle.getString("StatusText");
            if (this.statusText != null) {
                // Restores both statusText and the title view through setTrackTitle, so the title
                // survives recreation.
                setTrackTitle(this.statusText);
            }

            this.refreshing = icicle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // needsSync is true only on a fresh start, so updateListAdapter may start playing track 0
        // once. It does not do so again after a rotation.
        this.needsSync = (icicle == null);

        // Update playlist in case it has changed
        if (!Radio75039_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio75039_track_types, R.array.Radio75039_track_files);
            if (this.playlistExpandable) {
                // Load the cached playlist, expanding it if there is none
                this.needRefreshAction = true;
                // While a track-info lookup or dialog was in progress, the saved list is accepted
                // with a max age of 0 instead of ONE_DAY, which is 86,400,000 ms.
                final boolean loadIfOlder = gettingTrackInfo || showingTrackInfo;
                loadPlaylist(loadIfOlder ? 0 : ONE_DAY);
            } else {
                // Create an in memory copy
                this.playlist = new PlaylistExpander(this)
                        .setPath("Radio75039/radio_playlist_399342_260045_75039")
                        .addTracks(this, R.array.Radio75039_track_files,
                                R.array.Radio75039_track_titles,
                                R.array.Radio75039_track_descriptions,
                                R.array.Radio75039_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                // The in-memory list is built from the same resource arrays that expandPlaylist
                // sends to the manager, with repeat off and the current playlist mode.
                updateListAdapter(list);
            }
        } else {
            // Only a fresh start recomputes expandability; a recreated screen keeps the flags
            // restored from the bundle.
            if (icicle == null) {
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio75039_track_types, R.array.Radio75039_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio75039_PlaylistManager.isExpanding(this)) {
                // The spinner is requested now, and if the menu item does not exist yet the
                // request is kept in refreshing.
                showRefreshProgress();
            }
        }

        // Set volume control mode
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityTracker.track(this);

        // Check what the rotation is
        final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display d = w.getDefaultDisplay();
        if (d != null) {
            // The rotation is read from the default display only when a display is returned;
            // otherwise it stays -1.
            rotation = d.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get the selected item
        final AdapterView.AdapterContextMenuInfo selectedItem = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The item id given to each menu entry is the adapter position, not the playlist index,
        // because onContextItemSelected adds listOffset back.
        final int overallPosition = selectedItem.position + listOffset;
        if (playlist != null && playlist.isValidIndex(overallPosition)) {
            final AudioItem track = playlist.getItem(overallPosition);
            if (track != null) {
                final String trackName = track.getTitle();
                menu.setHeaderTitle(trackName);
                menu.add(6, selectedItem.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                // This shouldn't happen
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, which hasTelephony checks.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, selectedItem.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, selectedItem.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, selectedItem.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, selectedItem.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 3 is an indeterminate progress dialog shown while track info is fetched, and
     * cancelling it goes through Radio75039CancelTaskListener. Dialog 2 shows the track info.
     * Dialog 0 comes from DialogFactory.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;
        switch (id) {
            case 3: {
                // Getting track info
                dialog = new ProgressDialog(this);
                final ProgressDialog progress = (ProgressDialog) dialog;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio75039CancelTaskListener(this));
                break;
            }

            case 2: {
                // Track info
                final LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio75039ClickDismissListener(this));
                builder.setOnCancelListener(new Radio75039CancelDismissListener(this));
                dialog = builder.create();
                break;
            }

            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate menu resources.
        final MenuInflater inflater = getSupportMenuInflater();

        // Building the action bar
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Set up social sharing if enabled
        if (shareEnabled) {
            // The share history file name is set on the provider before the intent, and the intent
            // is built once here from the state at the time the menu is created.
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    final Intent shareIntent = createShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Common option items
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only for expandable playlists. If a spinner was requested before
        // the menu existed, it is shown now that refreshItem is known.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The lifecycle helper and super run first; then the running lookup is cancelled so that
        // its callback has no pending item to finish.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Cancel any pending task
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;

        // Cleanup
        this.audioService = null;

        // Cleanup widgets
        if (backgroundView != null) {
            // Both the image and the background are cleared before the view reference is dropped.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        // Allow for scrolling
        final int adjustedIndex = listOffset
                + position;
        // A negative index can only come from a negative listOffset, and such clicks do nothing.
        if (adjustedIndex >= 0) {
            playTrack(adjustedIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        final String message;
        final RepeatMode repeatMode;

        // Shuffle items leave handled false, so after the mode changes they still fall through to
        // ActionBarHelper and super. Repeat items count as handled only when a playlist exists.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Create a save point to rebuild the list later and expand the playlist
                savePreferences();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                final Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                message = null;
				setPlaylistMode(PlaylistMode.SHUFFLE, message);
				break;

            case R.id.shuffle_mode_off:
                message = null;
				setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
				break;

            case R.id.repeat_mode_off:
                message = null;
                if (playlist != null) {
                    repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode, message);
                    handled = true;
                }
				break;

            case R.id.repeat_mode_single:
                message = null;
                if (playlist != null) {
                    repeatMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, message);
                    handled = true;
                }
				break;

            case R.id.repeat_mode_all:
                message = null;
                if (playlist != null) {
                    repeatMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, message);
                    handled = true;
                }
				break;

            case R.id.goto_current_track:
                // This item only shows a toast; the list is not scrolled.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }
        // The checks short-circuit, so ActionBarHelper sees only items not handled here and super
        // sees only items neither of them handled.
        return (handled || ActionBarHelper.handleOptionsItem(this, item) || super
                .onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saving in onPause stores the list position and playlist state even if the screen is then
        // killed without stopping.
        savePreferences();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 fills its fields from the trackInfo values. Each optional field hides its
        // heading, line and text together when its value is null or empty.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                // Update title
                final TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Optionally update artist
                final View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView
                        .findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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

                // Optionally update album
                final View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                final View albumLine = trackInfoView
                        .findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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

                // Optionally update year
                final View yearHeading = trackInfoView
                        .findViewById(R.id.year_heading);
                final View yearLine = trackInfoView
                        .findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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

                // Optionally update Shoutcast
                final View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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

                // Optionally update description
                final View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Restore the saved scroll position
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted, so it is applied after the dialog has laid out
                            // the description text.
                            scrollView.post(new Radio75039ScrollToPositionRunnable(this,
                                    scrollView));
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
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup for pendingItem: stream metadata for live streams, file
            // metadata from an asset descriptor for assets, and a metadata load for other URIs.
            final AudioItem track = pendingItem;
            if (track != null) {
                if (track.getType().isLiveStream()) {
                    // Only fetch stream metadata when the URI differs from the last bad one
                    if (isNewHtml(track.getUri())) {
                        pendingItem = track;
                        final Radio75039ItemLoadCallback callback = new Radio75039ItemLoadCallback(this, track);
                        final MetadataTask streamTask = new MetadataTask(callback);
                        currentTask = streamTask;
                        streamTask.execute(track.getUri());
                    } else {
                        postTrackInfo(track, StreamInfo.empty());
                    }
                } else {
                    pendingItem = track;
                    final Radio75039TrackInfoCallback callback = new Radio75039TrackInfoCallback(this,
                            track);
                    if (track.isAsset()) {
                        final AssetInfoTask assetTask = new AssetInfoTask(callback);
                        currentTask = assetTask;
                        try {
                            final AssetFileDescriptor assetFileDescriptor;

                            // Get the filename
                            String fileName = track.getUri();

                            // Get the asset folder
                            final String assetFolder = playlist != null ? playlist.getFolder() : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                // Example: folder radio and URI a.mp3 open the asset radio/a.mp3.
                                // An empty or missing folder leaves the URI as the asset path.
                                fileName = assetFolder + "/" + fileName;
                            }
                            // Get the file descriptor
                            assetFileDescriptor = getAssets().openFd(fileName);

                            // Gather and surface metadata
                            assetTask.execute(assetFileDescriptor);
                        } catch (final IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, the lookup state is cleared so that
                            // nothing waits for a result, and a setup runnable for the track is
                            // posted to the UI thread.
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Radio75039TrackSetupRunnable(this, track));
                            }
                        }
                    } else {
                        final MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                        currentTask = loadTask;
                        loadTask.execute(track.getUri());
                    }
                }
            } else if (handler != null) {
                // No pending item means there is nothing to look up, and a toast runnable is
                // posted instead.
                handler.post(new Radio75039TrackInfoToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. An EXPANDED status triggers a fresh expansion,
        // and a SAVED status reloads the saved file with a max age of one day.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus playlistStatus = Radio75039_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The list state is kept until onResume, when the adapter is in place to restore it.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Cleared after use, so a later resume does not jump back to an old position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is in progress; onPause resets it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);

        // The list view state is also kept in the field, and onResume applies the copy that
        // onRestoreInstanceState reads back.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (pendingItem != null) {
            state.putParcelable("GettingTrackInfo", pendingItem);
        }
        state.putString("LastBad7Html", lastHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            final View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                // The scroll position is read only while the info dialog is showing; otherwise the
                // bundle keeps no scroll value and onCreate reads 0.
                infoScrollY = view.getScrollY();

                state.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", refreshing);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        // Handle changing themes on the fly
        ActionBarHelper.updateTheme(getSupportActionBar(),
                themeId);

        // Pick up the podcast type of mode
        playerType = PodcastPreferences.getPlaybackMode(this);

        // Connect to service
        if (!serviceBound && !serviceBinding) {
            // A bind already made or in progress is not repeated. The bind intent carries the
            // START action and player type 3.
            serviceBinding = true;

            final Intent serviceIntent = new Intent("com.mivorio.dev260045.app399342.audio.action.START", null,
                    Radio75039.this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE",
                    3);
            bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
        }

        // Register receivers
        if (audioReceiver == null) {

            // The audio receiver listens for the five actions that Radio75039$AudioServiceReceiver
            // handles, and the ringtone and playlist filters likewise list their receivers'
            // actions.
            final IntentFilter whatToReceive = new IntentFilter(
                    "com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
            whatToReceive.addAction("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
            whatToReceive.addAction("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            whatToReceive.addAction("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED");
            whatToReceive.addAction("com.mivorio.dev260045.app399342.broadcast.ERROR");
            whatToReceive.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio75039$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, whatToReceive);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter whatToReceive = new IntentFilter(
                    "com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_SET");
            whatToReceive.addAction("com.mivorio.dev260045.app399342.SetRingtoneService.ERROR");
            whatToReceive.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio75039$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, whatToReceive);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter whatToReceive = new IntentFilter(
                    "com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.broadcast.PLAYLIST_LOADED");
            whatToReceive.addAction("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            whatToReceive.addAction("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.broadcast.PLAYLIST_SAVED");
            whatToReceive.addAction("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            whatToReceive.addAction("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.broadcast.ERROR");
            whatToReceive.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio75039$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, whatToReceive);
            }
        }

        // Brings the title, time and buttons in line with the service, though nothing changes
        // until the service is connected.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {

        super.onStop();

        // The playlist is not saved while the manager is saving or expanding, so the manager's own
        // work is not overwritten.
        if (playlistExpandable && !Radio75039_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Clean up task reference
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (timeBlink != null) {
            timeBlink.stop();
        }

        // Unbinding also covers a bind still in progress, and both flags are cleared so that the
        // next onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // Clean up receivers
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

        // Cleanup widget
        trackTitleView = null;
        seekBar = null;

        // Shut down progress spinner
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the share text from the service's now-playing text when it has a current track,
     * ignoring the no-track string, and appends the URI of a shareable item. Without a service
     * track it describes the playlist's current item. Text that is still empty falls back to the
     * app title.
     */
    private Intent createShareIntent() {
        // Construct what is shared
        String listeningTo = "";

        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 &&
                    !trackName.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, trackName);
            }

            // If the item is a stream also add the stream URL
            final AudioItem track = audioService.getCurrentItem();
            if (track != null && track.isUriShareable()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += track.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            final AudioItem track = playlist.getCurrentItem();
            listeningTo = describeTrack(track);
        }

        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);

        return shareIntent;
    }

    /**
     * Builds a playlist shell with the storage path, load mode, current playlist mode and repeat
     * off, without adding tracks, and makes it the manager's current playlist. It then sends the
     * resource ids of the track arrays and asks the manager to save after expanding. The expanded
     * list comes back through the PLAYLIST_EXPANDED broadcast, which also hides the spinner shown
     * here.
     */
    final void expandPlaylist() {
        final Intent expandIntent = new Intent("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio75039_PlaylistManager.class);
        final Playlist previousPlaylist = new PlaylistExpander(this)
                .setPath("Radio75039/radio_playlist_399342_260045_75039")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // If no shell could be built, the user is told and the adapter is refreshed with whatever
        // playlist the screen already has.
        if (previousPlaylist != null) {
            // Hand the playlist to the manager
            Radio75039_PlaylistManager.setCurrentPlaylist(previousPlaylist);

            // Add the data that will expand the playlist
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio75039_track_files);
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio75039_track_titles);
            expandIntent.putExtra(
                    "com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio75039_track_descriptions);
            expandIntent.putExtra(
                    "com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio75039_track_types);

            // Indicate the playlist to be serialized
            expandIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                    "Radio75039_playlist.json");
            expandIntent.putExtra(
                    "com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            // Start the progress indicator
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            final ListView list = getListView();
            updateListAdapter(list);
        }
    }

    /**
     * Order of preference: the screen's playlist, then the service's, then SEQUENTIAL when neither
     * exists.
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
     * Save the list position and the playlist state
     */
    private void savePreferences() {
        // top is the pixel offset of the first visible row, so restoring it with
        // setSelectionFromTop returns to the exact scroll position and not just the row.
        final int firstVisiblePosition = getListView().getFirstVisiblePosition();
        final View firstChild = getListView().getChildAt(0);
        final int top = firstChild == null ? 0 : firstChild.getTop();
        final SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The player state and current index are stored only when a playlist exists; a
                    // null playlist leaves the previously saved values.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service holds a playlist that matches this one, whether or not it is playing.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Load the playlist file for this activity
     *
     * @param maxAgeMillis
     *            maximum age of the saved playlist
     */
    private void loadPlaylist(final long maxAgeMillis) {

        // Asks the manager to load the saved playlist file, subject to the given maximum age. The
        // result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
        final Intent loadIntent = new Intent("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.action.LOAD", null,
                this, Radio75039_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                "Radio75039_playlist.json");
        loadIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }

    final void savePlaylist() {
        final Intent saveIntent = new Intent("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.action.SAVE", null,
                this, Radio75039_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME",
                "Radio75039_playlist.json");
        // The manager reads the list from its static current-playlist slot, so the slot is set
        // before the SAVE intent is started.
        Radio75039_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Makes sure the service is bound and then plays track
     *
     * @param index
     *            integer specifying the file to play
     */
    private void playTrack(final int index) {
        // Selects the index in the playlist, then plays the track through the service. The item is
        // read through the list adapter, so the index must be a valid adapter position.
        final Playlist selectedPlaylist = playlist;
        if (selectedPlaylist != null) {
            selectedPlaylist.setCurrentIndex(index);
        }
        final AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            // Must start service explicitly so it doesn't exit as soon as
            // the last activity disconnects
            final Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    Radio75039.this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX", index);
            startService(playIntent);

            // Clearing the view reference makes the next refreshPlaybackUi reload the title from
            // the service's now-playing text.
            trackTitleView = null;

            // If not yet bound, the play intent is reused to bind so that the connection can
            // report back. Otherwise the widgets are refreshed at once.
            if (!serviceBound) {
                // Bind so can get information back from service
                serviceBinding = true;
                bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Creates the adapter on the first call and later swaps the playlist into it, then scrolls to
     * the position saved in preferences. A null list view skips everything.
     */
    void updateListAdapter(final ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                // Initial display
                setListAdapter(new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_radio75039));
            } else {
                // Tell the adapter about the changed playlist
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore prior position
            final SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                final int position = settings.getInt("listIndex", 0);
                final int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }

            if (needsSync && playlist != null &&
                    audioService != null) {
                final boolean playing = playlist.matches(audioService.getPlaylist());
                // Auto-play happens once on a fresh start, when the service is idle or is stopped
                // on another playlist. Example: a service stopped on this same playlist is left
                // alone, and needsSync is cleared in either case.
                if (audioService.isIdle()
                        || (audioService.isStopped() && !playing)) {
                    playTrack(0);
                }
                // Make sure don't try again
                needsSync = false;
            }
        }
    }

    void postTrackInfo(final AudioItem track, final StreamInfo streamInfo) {
        // The lookup state is cleared before the result is posted, so a recreated screen does not
        // restart a finished lookup.
        currentTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Radio75039ShowTrackRunnable(this, track, streamInfo));
        }
    }

    /**
     * Fill in the track info dialog fields from the track and its stream metadata
     */
    void setTrackInfo(final AudioItem track, final StreamInfo streamInfo) {
        // The comparison is by identity with the StreamInfo.empty() instance. With real info and a
        // song title, the title becomes the item title, two line separators, then the song title.
        // The Shoutcast text lists, one per line, online or offline, the current and unique
        // listeners, the peak and maximum listeners, and the bitrate.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            final String newline = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = track.getTitle() + newline + newline + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = track.getTitle();
            }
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
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so dialog 2 hides those rows for every
        // track shown through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    boolean isCached(final String uri) {
        // True only when the cache service is connected, the URI is non-empty and the cache file
        // it maps the URI to exists on disk.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * The mode is applied to both the screen's and the service's playlists, which may be separate
     * objects. It is then stored by name under PLAYLIST_MODE in the shared preferences, and the
     * message is shown only when it is non-empty.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
        // Set play list mode
        final Playlist selectedPlaylist = playlist;
        if (selectedPlaylist != null) {
            selectedPlaylist.setPlaylistMode(playlistMode);
        }
        Playlist selectedServiceList = null;
        if (audioService != null) {
            selectedServiceList = audioService.getPlaylist();
        }
        if (selectedServiceList != null) {
            selectedServiceList.setPlaylistMode(playlistMode);
        }

        // Save this setting
        final SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev260045.app399342.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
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
     * Same pattern as setPlaylistMode: the service, then the screen's playlist, then REPEAT_MODE
     * in the same preferences file, then an optional toast.
     */
    private void setRepeatMode(final RepeatMode repeatMode,
            final String message) {
        // Make it go down into the music service
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        final Playlist selectedPlaylist = playlist;
        if (selectedPlaylist != null) {
            selectedPlaylist.setRepeatMode(repeatMode);
        }

        // Save it
        final SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev260045.app399342.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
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
     * Requires mounted external storage, a valid index and a track that is not a live stream. A
     * ringtone also needs a phone radio. The work is then handed to SetRingtoneService with the
     * item, the playlist folder and the sound type, and each failure is shown as a toast.
     */
    private void setAsSound(final int index, final int mode) {
        // Make sure there is external storage
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Get the selected track
            final Playlist selectedPlaylist = playlist;
            AudioItem track = null;
            if (selectedPlaylist != null) {
                if (selectedPlaylist.isValidIndex(index)) {
                    track = selectedPlaylist.getItem(index);
                }
                if (track != null) {

                    if (track.getType().isLiveStream()) {
                        // Cannot set live streams as a sound
                        final String typeStr = typeLabel(mode);
                        final String notif = getString(
                                R.string.unable_to_set_live_stream, typeStr);
                        Toast.makeText(this, notif, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()
                            && mode == RingtoneManager.TYPE_RINGTONE) {
                        // Cannot set ringtone on Wi-Fi only tablet
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Start the service to get the sound set up
                        final Intent setRingtone = new Intent(this,
                                SetRingtoneService.class);
                        setRingtone.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_ITEM", track);
                        setRingtone.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.AUDIO_FOLDER",
                                selectedPlaylist.getFolder());
                        setRingtone.putExtra("com.mivorio.dev260045.app399342.SetRingtoneService.RINGTONE_TYPE",
                                mode);
                        startService(setRingtone);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // typeLabel names the sound type in the message; a mode other than the three
            // RingtoneManager types would throw there.
            String typeStr = typeLabel(mode);
            String notif = getString(
                    R.string.unable_to_set_no_external_storage, typeStr);
            Toast.makeText(this, notif, Toast.LENGTH_LONG).show();
        }
    }

    // Handy way of dealing with toasting action result
    void showToast(final String message) {
        // Null or empty messages show nothing. The reused toast is created on first use with empty
        // text and then has its text replaced.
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
     * Callers pass only the ringtone, notification and alarm types; any other value throws
     * IllegalArgumentException.
     */
    private String typeLabel(final int mode) {
        String retval;
        switch (mode) {
            case RingtoneManager.TYPE_RINGTONE:
                retval = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                retval = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                retval = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + mode);
        }
        return retval;
    }

    /**
     * The pause button shows only when the caller allows it and the service holds this playlist;
     * otherwise the play button shows. Exactly one of the two is visible whenever both exist.
     */
    void updatePlayPauseButtons(final boolean mayShowPause) {
        boolean showPause = false;
        if (mayShowPause) {
            showPause = isPlayingPlaylist();
        }

        // Play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean isNewHtml(final String nowHtml) {
        // False for a null URI and for the URI stored in lastHtml, so only those two cases skip
        // the stream fetch.
        return (nowHtml != null && !nowHtml.equals(lastHtml));
    }

    void setTimeText(final String time) {
        // The time view is looked up on first use and cached.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    final void setTrackTitle(final String text) {
        // statusText is updated even when the view is missing, so the saved state and the no-track
        // checks in the receivers still see the latest title.
        this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final void refreshPlaybackUi() {
        // Does nothing unless the service holds this playlist. A position of -1 from the service
        // shows 0:00, and the title is reloaded only after trackTitleView has been cleared.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                // Keep the time display updated while playing
                if (audioService.isPlaying() && currentTimeView != null) {
                    // The position updater runs one second later and is scheduled only while
                    // playing with a time view present.
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private boolean hasTelephony() {
        // Defaults to true when no TelephonyManager is available, so only a reported phone type of
        // NONE counts as having no phone radio.
        boolean retval = true;
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                retval = false;
            }
        }
        return retval;
    }

    private void showRefreshProgress() {
        // Without the menu item the request is kept in refreshing, and onCreateOptionsMenu shows
        // the spinner once the item exists.
        if (refreshItem != null) {
            refreshItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // The pending request is cleared even when the item does not exist yet, so a later menu
        // creation does not start the spinner.
        refreshing = false;
    }

}
