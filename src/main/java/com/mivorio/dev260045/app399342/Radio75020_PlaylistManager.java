/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a stored playlist file and
 * keeps it only if it is young enough, EXPAND builds a larger playlist from the current one and
 * four string-array resources, and SAVE writes the current playlist to a file. The static
 * currentPlaylist carries results between these steps, so EXPAND and SAVE need a playlist left by
 * a prior LOAD, EXPAND or setCurrentPlaylist. Every stage is recorded by setStatus in a field and
 * in shared preferences, which readStatus and its helpers read, and every outcome is broadcast.
 * CANCEL is handled in onStartCommand on the calling thread, where it flags the active store or
 * expander and stops the service.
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
 * <p>Loads, expands and saves playlists in the background. The playlist is
 * expanded with {@link PlaylistExpander} from track data stored in
 * application resources.</p>
 * <p>The playlist can be stored as a local file and later be restored.
 * Progress is reported through broadcasts and a persisted status.</p>
 */
@SuppressWarnings("static-access")
public class Radio75020_PlaylistManager extends IntentService {

    // Class fields
    private static Playlist currentPlaylist;

    // Instance fields
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The expander from the latest EXPAND; volatile because onStartCommand and onDestroy read it
     * on the main thread while the worker writes it.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * The store from the latest load or save, replaced by each and cancelled from the same
     * main-thread callbacks.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Set only by CANCEL and not cleared anywhere in this class, so each later LOAD or EXPAND on
     * the same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Returns the currently loaded Playlist.
     *
     * @return the currently loaded Playlist
     */
    static Playlist getCurrentPlaylist() {
        // Static, so the playlist is shared by all instances in the process and outlives any one
        // of them.
        return currentPlaylist;
    }

    /**
     * Returns the previous playlist management status.
     *
     * @param context the Context used to retrieve the status
     * @return the status
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        // Must name the same preference file as setStatus, or every caller sees UNKNOWN.
        final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager", Context.MODE_PRIVATE);

        // With no stored entry, UNKNOWN is returned.
        if (prefs != null && prefs.contains("STATUS")) {
            final String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException for text that names no PlaylistStatus
            // constant; setStatus writes only name() values.
            value = PlaylistStatus.valueOf(status);
        }
        return value;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading, so waiting for loading to end also waits out an expansion.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts as saving as well, since an expansion may end with a save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets the current Playlist.
     *
     * @param playlist the Playlist
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        // Seeds the playlist that the next EXPAND or SAVE acts on.
        currentPlaylist = playlist;
    }

    /**
     * Creates a new <code>Radio75020_PlaylistManager</code> service.
     */
    public Radio75020_PlaylistManager() {
        // Names the worker thread IntentService creates for onHandleIntent.
        super("Radio75020_PlaylistManager");
    }

    /**
     * Reports the current status name, so callers set the failure status first; the filename and
     * playlist id extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    private Playlist loadPlaylist(final String filename, final long menuCacheInMillis) {
        Playlist loadedPlaylist = null;
        // Each load gets a new store, placed in the field so a CANCEL during the read can reach
        // it.
        playlistStore = new PlaylistStore();

        if (playlistStore != null) {
            try {
                // Captured before reading so the read time is not counted in the file's age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);

                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // With the default limit of 86,400,000 ms, a file stamped three hours ago is
                    // 10,800,000 ms old and FRESH, while one stamped two days ago (172,800,000 ms)
                    // is STALE.
                    final long modifiedAgoInMillis = now - playlistStore.timestamp;

                    // A limit of zero or below skips the age check; a negative age, from a
                    // timestamp after now, fails it and the file is stale.
                    if (menuCacheInMillis <= 0 || (modifiedAgoInMillis >= 0 && modifiedAgoInMillis <= menuCacheInMillis)) {
                        loadedPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                    } else {
                        // The file exists, but is stale...
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!playlistStore.isCancelled()) {
                    // No status is set for a cancelled load; onHandleIntent detects it afterwards
                    // and sets CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (final FileNotFoundException ex) {
                // A missing file becomes NOT_FOUND rather than ERROR_LOADING; this catch has to
                // precede the IOException one, its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (final IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called to destroy the service, cancelling any running load or
     * expansion.
     */
    @Override
    public void onDestroy() {

        // While saving, the store is left to finish; otherwise a running or finished store is
        // marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isRunning() || playlistStore.isDone()) {
                    playlistStore.state = CancelState.CANCELLED;
                }
            }
        }

        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isDone()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Called to handle the passed {@link Intent}.
     *
     * @param intent the {@link android.content.Intent} passed by the caller
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        // A null intent, which IntentService can deliver after a system restart of the service, is
        // ignored.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.action.LOAD".equals(action)) {
                // Persisted first so isLoading holds for the whole read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
                // One day, 1000 × 60 × 60 × 24 = 86,400,000 ms, when no maximum age is given.
                final long menuCacheInMillis = intent.getLongExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);

                // A null or empty name fails before any storage access; a null name adds no
                // filename extra to the error broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {
                    final Playlist playlist = loadPlaylist(filename, menuCacheInMillis);

                    // Tested after the load returns and ahead of the result, so a cancelled load
                    // never replaces currentPlaylist even if it read one.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Hold the CANCELLED state
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist == null) {
                        final Intent localIntent = new Intent();
                        localIntent.setAction("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // When the playlist is null, the status here is STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        localIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS", status.name());
                        // Receivers use the STATUS extra to tell stale, missing and failed loads
                        // apart.
                        localIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(localIntent);

                    } else if (playlist != null) {
                        final Intent localIntent = new Intent();
                        localIntent.setAction("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load changes the shared playlist; any other outcome
                        // keeps the previous one.
                        currentPlaylist = playlist;
                        localIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
                        // The broadcast holds only the filename; the playlist is fetched through
                        // getCurrentPlaylist.
                        sendBroadcast(localIntent);
                    }
                }

            } else if ("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // A local copy keeps the expansion on one playlist even if setCurrentPlaylist runs
                // meanwhile.
                final Playlist source = currentPlaylist;

                // Without a playlist from an earlier LOAD, EXPAND or setCurrentPlaylist there is
                // nothing to expand.
                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                } else {
                    // Taken before expansion so error broadcasts can name the source playlist.
                    final String expandedPlaylistId = source.getId();
                    // Missing extras give resource id 0, which names no resource, so
                    // getStringArray throws Resources.NotFoundException for it.
                    final int trackFilesResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int trackTitlesResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int trackDescrsResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test because "".equals(null) is false;
                    // savePlaylist then fails it and reports ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expanded = null;

                    // A CANCEL that arrived before expansion skips the resource reads, and the
                    // return skips the result checks that follow.
                    if (cancelled) {
                        // Hold the CANCELLED state
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;

                    } else if (source != null) {
                        final Resources res = getResources();

                        if (res != null) {
                            // Put in the field before the arrays are read so a CANCEL can cancel
                            // it during addTracks or build.
                            playlistExpander = new PlaylistExpander(source.getId(), source.getName());

                            if (playlistExpander != null) {
                                final String[] trackFiles = res.getStringArray(trackFilesResId);
                                final String[] trackTitles = res.getStringArray(trackTitlesResId);
                                final String[] trackDescriptions = res.getStringArray(trackDescrsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The image and category details are copied to the expanded playlist.
                                expanded = playlistExpander.
                                        setImageUrl(source.getImageUrl()).
                                        setCategory(source.getCategory()).
                                        addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // A cancelled expander wins over a built result and is reported as
                    // CANCELLED_EXPANDING.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Hold the CANCELLED state
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);

                    } else if (expanded == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedPlaylistId);

                    } else {
                        // Set before the broadcast; a following save advances the status to SAVING
                        // and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expanded != null) {
                            final Intent localIntent = new Intent();
                            localIntent.setAction("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes the shared current one, so a later
                            // SAVE writes it rather than the source.
                            currentPlaylist = expanded;
                            // Receivers read the expanded playlist through getCurrentPlaylist;
                            // only its id is sent.
                            localIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(localIntent);
                        }

                        if (save) {
                            savePlaylist(expanded, filename);
                        }
                    }
                }

            } else if ("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.action.SAVE".equals(action)) {

                // SAVING is set before any input check, so a SAVE with nothing to save still
                // passes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist toSave = currentPlaylist;
                final String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
                // Writes whatever currentPlaylist holds when this intent runs, possibly the result
                // of an earlier queued LOAD or EXPAND.
                savePlaylist(toSave, filename);

            } else if ("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * @see android.app.IntentService#onStartCommand(android.content.Intent,
     * int, int)
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Runs on the main thread before queuing, so a CANCEL acts while earlier work is still in
        // onHandleIntent; the queued copy then does nothing there.
        if (intent != null && "com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

            if (playlistStore != null) {
                playlistStore.state = CancelState.CANCELLED;
            }

            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Stopping leads to onDestroy, which cancels the store and expander once more.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // Cleared only when save returns normally, so bad input and IOException both end in
        // ERROR_SAVING.
        boolean error = true;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Held in the field; onDestroy does not cancel it while the status is SAVING.
            playlistStore = new PlaylistStore(playlist);

            if (playlistStore == null) {
                return;
            }

            try {
                playlistStore.save(this, filename);
                error = false;
                // SAVED is set only once save has returned without an exception.
                setStatus(PlaylistStatus.SAVED);

                final Intent localIntent = new Intent();
                localIntent.setAction("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager.broadcast.PLAYLIST_SAVED");
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(localIntent);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // No filename extra is sent when filename is null.
            broadcastError(filename, null);
        }
    }

    private void setStatus(final PlaylistStatus status) {
        // The field is set first since broadcastError reads it.
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.Radio75020.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editPrefs = prefs.edit();

            if (editPrefs != null) {
                editPrefs.putString("STATUS", status.name());
                // commit writes the preference file before returning on the worker thread, so the
                // status persists even if the process ends right after.
                editPrefs.commit();
            }
        }
    }
}
