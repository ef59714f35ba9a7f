/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests take effect at once in onStartCommand. Each step writes a PlaylistStatus
 * to a field and to its own private SharedPreferences file, so other components can poll it
 * through getStatus and the static isExpanding-style checks. Each request ends with a broadcast
 * carrying the filename, playlist ID or status. The loaded or expanded playlist lives in a static
 * field that other code reads and replaces through the static accessors. Expansion starts from
 * whatever playlist is current, so a load or setCurrentPlaylist must come first.
 */
package com.mivorio.dev260045.app399342;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages loading, expanding and saving the current Playlist.
 */
public class Radio75018_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance. Within this class it is replaced only after a
     * successful load or expand, and a failure never clears it.
     */
    private static Playlist currentPlaylist;
    /**
     * Store for the running load or save. It is volatile because onStartCommand and onDestroy mark
     * it cancelled from the main thread while the worker thread uses it.
     */
    private volatile PlaylistStore storage;
    /**
     * Expander from the latest expand request. It stays set afterwards, so later cancel checks in
     * the same instance still see it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a cancel request and never reset, so any later load or expand handled by this same
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status given to setStatus. Broadcasts read this field, while
     * other components read the persisted copy through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * SharedPreferences file name used to store current status of playlist.
     */
    protected static final String PREFS_STATUS = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager";
    /**
     * Tag for STATUS field within PREFS_STATUS shared preferences file.
     */
    protected static final String PREF_TAG_STATUS = "STATUS";

    protected static final String ACTION_LOAD = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.action.LOAD";
    protected static final String ACTION_EXPAND = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.action.EXPAND";
    protected static final String ACTION_SAVE = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.action.SAVE";

    protected static final String ACTION_CANCEL = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.action.CANCEL";

    /**
     * Extra keys share one prefix with no per-class part, unlike the action, broadcast and
     * preference names.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME";
    /**
     * Value is in milliseconds; zero or less turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS";

    protected static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read only when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcasts that provide status feedback for loading, expanding and saving
     * the current playlist via PlaylistManager.
     */
    protected static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_LOADED";
    protected static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    protected static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    protected static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.PLAYLIST_SAVED";
    protected static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev260045.app399342.Radio75018.PlaylistManager.broadcast.ERROR";

    /**
     * Carries PlaylistStatus.name(), so receivers can rebuild the enum with valueOf.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS";

    /**
     * IntentService uses this string to name its worker thread.
     */
    public Radio75018_PlaylistManager() {
        super("Radio75018_PlaylistManager");
    }

    /**
     * Returns the current playlist.
     *
     * @return Playlist
     */
    static Playlist getCurrentPlaylist() {
        // Returns null until a load or expand succeeds or a caller sets a playlist.
        return currentPlaylist;
    }

    /**
     * Returns null unless the file loaded and is fresh enough. If the store reports cancellation,
     * no status is written here, so it stays LOADING; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long playlistMaxAge) {
        Playlist playlist = null;
        // A new store for each load replaces any earlier one, so a cancel or onDestroy acts on
        // this load.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // The time is sampled before loading, so the time the load itself takes does not
                // count toward the age.
                long currentTime = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // With the default max age of 86,400,000 ms, a file stamped 1,000 ms before
                    // currentTime is FRESH and one stamped 90,000,000 ms before is STALE. A
                    // timestamp after currentTime gives a negative age, which is also STALE.
                    long playlistAge = currentTime - storage.timestamp;
                    if (playlistMaxAge <= 0                                 // a max age of zero or less means forever
                            || (playlistAge >= 0 && playlistAge <= playlistMaxAge)) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, so receivers can tell it apart from a read
                // error. Other IO errors are logged and become ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so it works from any context even when no service
     * instance runs. It returns UNKNOWN if nothing was written, and valueOf throws
     * IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_STATUS, Context.MODE_PRIVATE);
        if (null != prefs && prefs.contains(PREF_TAG_STATUS)) {
            String storedStatus = prefs.getString(PREF_TAG_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(storedStatus);
        }
        return status;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist The playlist to be stored as the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio75018_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * On success it saves, sets SAVED, broadcasts the filename and returns early. A null playlist,
     * a null or empty filename, or an IOException all fall through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(com.mivorio.dev260045.app399342.Playlist playlist, String filename) {
        if (null != playlist && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so a cancel can mark it; onDestroy leaves it alone while the
            // status is SAVING.
            storage = new PlaylistStore(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Send Intent to broadcast playlist saved and the filename for it
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    this.sendBroadcast(intent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The filename may be null here, in which case broadcastError leaves it out.
        broadcastError(filename, null);
    }

    /**
     * Updates the field first, then persists the value with commit. Because commit writes
     * synchronously, a getStatus call made right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_STATUS, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(PREF_TAG_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends whatever status the caller set just before. The filename and ID extras are added only
     * when they are not null.
     */
    private void broadcastError(String filename, String currentPlaylistID) {
        // Send Intent to broadcast the error with the current status
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != currentPlaylistID) {
            intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistID);
        }
        this.sendBroadcast(intent);
    }

    /**
     * These checks read the persisted status, so they report the last written value even after the
     * service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled here; a pending or running load is.
        if (status != PlaylistStatus.SAVING && null != storage && (storage.isPending() || storage.isRunning())) {
            storage.state = CancelState.CANCELLED;
        }
        // A pending or running expander is cancelled when the service is torn down.
        if (null != expander && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called via request to {@link android.content.Context#startService}
     * Handles actions passed in the Intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Each branch sets a starting status, does its work, sets a final status and sends a
        // broadcast. An expand that also saves runs the save steps too.
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default max age is 1000*60*60*24 = 86,400,000 ms, one day. It is computed in
                // int, which is large enough to hold it.
                long playlistMaxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long) (1000 * 60 * 60 * 24));
                // A null or empty filename gives ERROR_LOADING and an error broadcast without
                // loading anything.
                if (null != filename && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, playlistMaxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Checked after loadPlaylist, so a cancel that arrives during the load overrides
                // FRESH or STALE. An expander left from an earlier expand in this instance is
                // checked as well.
                if (cancelled || (null != storage && storage.isCancelled()) || (null != expander && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (null != playlist) {
                        // Send Intent to broadcast playlist loaded and the filename for it
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist becomes current before the loaded broadcast goes out, so
                        // receivers that call getCurrentPlaylist see it.
                        setCurrentPlaylist(playlist);
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(loadedIntent);
                    }
                } else {
                    // Send Intent, playlist not loaded
                    Intent notloadedIntent = new Intent();
                    // Reached for STALE, NOT_FOUND or ERROR_LOADING; the status extra tells
                    // receivers which one.
                    notloadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notloadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notloadedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(notloadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                playlist = null;
                // This local shadows the static field; expansion always starts from the current
                // playlist.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (null != currentPlaylist) {
                    // The ID is kept so error broadcasts after the build still name the playlist.
                    String playlistID = currentPlaylist.getId();
                    // Resource IDs of four string arrays; an absent extra reads as 0.
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test, and savePlaylist later rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // Catches a cancel that arrived before the expander existed. A cancel during
                    // the build is caught by the expander check further down.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if (null != currentPlaylist) {
                        Resources resources = getResources();
                        if (null != resources) {
                            // Stored in the field before the build, so a cancel during the build
                            // reaches it.
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (null != expander) {
                                String[] filenames = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);
                                // The chain copies the tracks and the long-audio, background-music
                                // and fade-out settings from the current playlist, then adds
                                // tracks from the four arrays. build returns the new playlist.
                                playlist = expander.setTracks(currentPlaylist.getTracks()).
                                        setLongAudio(currentPlaylist.isLongAudio()).
                                        setBackgroundMusic(currentPlaylist.hasBackgroundMusic()).
                                        setDefaultFadeOutTime(currentPlaylist.getDefaultFadeOutTime()).
                                        addTracks(filenames, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // Cancellation wins even over a built playlist, so the current playlist is
                    // left unchanged.
                    if (null != expander && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (null != playlist) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != playlist) {
                            // Send Intent to broadcast playlist expanded and the ID for it
                            Intent intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the current playlist before broadcasting, as in the load
                            // branch.
                            setCurrentPlaylist(playlist);
                            intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(intent2);
                        }
                        // The save runs on this thread after the expanded broadcast and moves the
                        // status on to SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when getResources returned null or build produced no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a filename nor
                    // an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // With this set, an invalid request still passes through SAVING before
                // savePlaylist records ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancel requests are handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while the worker is busy instead of waiting its turn.
        if (null != intent) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != this.storage) {
                    // Marking the store lets a running load stop; onHandleIntent then turns that
                    // into CANCELLED_LOADING.
                    this.storage.state = CancelState.CANCELLED;
                }
                if (null != this.expander) {
                    this.expander.cancel();
                }
                // stopSelf leads to onDestroy, which cancels again anything still pending or
                // running.
                stopSelf();
            }
        }
        // The cancel intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
