/*
 * Runs playlist work on the IntentService worker thread. A LOAD intent reads a stored playlist
 * file and accepts it only if it is younger than a maximum age. An EXPAND intent builds a larger
 * playlist from the current one plus four string-array resources, and a SAVE intent writes the
 * current playlist to a file. All three pass their result through the static currentPlaylist, so
 * EXPAND and SAVE act on whatever the last LOAD, EXPAND or setCurrentPlaylist left there. Each
 * stage is recorded with setStatus in a field and in shared preferences, where readStatus can poll
 * it, and every outcome is broadcast; a CANCEL intent is caught in onStartCommand before it is
 * queued.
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
public class Radio75019_PlaylistManager extends IntentService {

    // Class fields
    private static Playlist currentPlaylist;

    // Instance fields
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The expander from the most recent EXPAND, kept in a field so onStartCommand and onDestroy,
     * which run on the main thread rather than the worker, can cancel it; volatile makes the
     * worker's write visible to them.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * The store from the most recent load or save, replaced by each one and cancelled from the
     * same outside callbacks as the expander.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so every later LOAD or EXPAND
     * handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Returns the currently loaded Playlist.
     *
     * @return the currently loaded Playlist
     */
    static Playlist getCurrentPlaylist() {
        // Static, so the value outlives a single service instance and is shared by every instance
        // in the process.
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
        // The preference file name must match the one setStatus writes to, or callers only ever
        // see UNKNOWN.
        final SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager", Context.MODE_PRIVATE);

        // With no stored entry the result stays UNKNOWN.
        if (prefs != null && prefs.contains("STATUS")) {
            final String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name; setStatus only stores name() values.
            value = PlaylistStatus.valueOf(status);
        }
        return value;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // Expanding counts as loading, so a caller waiting for loading to end also waits out an
        // expansion.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // Expanding also counts as saving, since an EXPAND intent may go on to save its result.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets the current Playlist.
     *
     * @param playlist the Playlist
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        // Lets other code seed the playlist that the next EXPAND or SAVE intent acts on.
        currentPlaylist = playlist;
    }

    /**
     * Creates a new <code>Radio75019_PlaylistManager</code> service.
     */
    public Radio75019_PlaylistManager() {
        // The name is given to the worker thread that IntentService creates to run onHandleIntent.
        super("Radio75019_PlaylistManager");
    }

    /**
     * Sends the ERROR broadcast with the current status name, so setStatus must be called first
     * for the broadcast to say what failed; filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.ERROR");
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
        // A fresh store for each load, kept in the field so a CANCEL arriving during the read can
        // mark it cancelled.
        playlistStore = new PlaylistStore();

        if (playlistStore != null) {
            try {
                // Taken before load so the time spent reading does not count toward the file's
                // age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);

                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // With the default limit of 86,400,000 ms, a file stamped two hours ago has an
                    // age of 7,200,000 ms and is FRESH, while one stamped 25 hours ago (90,000,000
                    // ms) is STALE.
                    final long modifiedAgoInMillis = now - playlistStore.timestamp;

                    // A limit of zero or less turns the age check off; a negative age, meaning a
                    // timestamp later than now, fails the check and the file counts as stale.
                    if (menuCacheInMillis <= 0 || (modifiedAgoInMillis >= 0 && modifiedAgoInMillis <= menuCacheInMillis)) {
                        loadedPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                    } else {
                        // The file exists, but is stale...
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!playlistStore.isCancelled()) {
                    // A cancelled load sets no status here; onHandleIntent sees the cancellation
                    // afterwards and sets CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (final FileNotFoundException ex) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING; this catch
                // must stay ahead of the IOException one because FileNotFoundException is its
                // subclass.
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

        // A save under way is left alone. Otherwise a store that is running or done is marked
        // cancelled.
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

        // IntentService can pass a null intent when the system restarts the service; nothing is
        // done then.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first so isLoading reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
                // Defaults to one day, 1000 × 60 × 60 × 24 = 86,400,000 ms, when the caller gives
                // no maximum age.
                final long menuCacheInMillis = intent.getLongExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);

                // A missing or empty file name fails at once without touching storage; when it is
                // null the error broadcast carries no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {
                    final Playlist playlist = loadPlaylist(filename, menuCacheInMillis);

                    // Checked after the load returns, this outranks any playlist that was read, so
                    // a cancelled load never replaces currentPlaylist.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Hold the CANCELLED state
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist == null) {
                        final Intent localIntent = new Intent();
                        localIntent.setAction("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // A null playlist leaves the status at STALE, NOT_FOUND or ERROR_LOADING.
                        localIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS", status.name());
                        localIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
                        // Receivers tell stale, missing and failed loads apart by the STATUS
                        // extra.
                        sendBroadcast(localIntent);

                    } else if (playlist != null) {
                        final Intent localIntent = new Intent();
                        localIntent.setAction("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load replaces the shared playlist; stale, missing or
                        // failed loads keep the previous one.
                        currentPlaylist = playlist;
                        localIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
                        // The broadcast carries only the filename; receivers fetch the playlist
                        // through getCurrentPlaylist.
                        sendBroadcast(localIntent);
                    }
                }

            } else if ("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local so the whole expansion works on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                final Playlist source = currentPlaylist;

                // EXPAND needs a playlist left by an earlier LOAD, EXPAND or setCurrentPlaylist.
                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                } else {
                    // Captured before expansion so the error broadcasts below still name the
                    // source playlist.
                    final String expandedPlaylistId = source.getId();
                    // Each resource id defaults to 0 when its extra is missing; 0 names no
                    // resource, so getStringArray then throws Resources.NotFoundException.
                    final int trackFilesResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int trackTitlesResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int trackDescrsResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
                    // A missing filename passes this test, since "".equals(null) is false;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expanded = null;

                    // A CANCEL seen before expansion starts skips the resource reads, and the
                    // return skips the result checks below.
                    if (cancelled) {
                        // Hold the CANCELLED state
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;

                    } else if (source != null) {
                        final Resources res = getResources();

                        if (res != null) {
                            // Stored in the field before the arrays are read so a CANCEL can reach
                            // it while addTracks or build runs.
                            playlistExpander = new PlaylistExpander(source.getId(), source.getName());

                            if (playlistExpander != null) {
                                final String[] trackFiles = res.getStringArray(trackFilesResId);
                                final String[] trackTitles = res.getStringArray(trackTitlesResId);
                                final String[] trackDescriptions = res.getStringArray(trackDescrsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The image and category details are copied to the expanded
                                // playlist.
                                expanded = playlistExpander.
                                        setImageUrl(source.getImageUrl()).
                                        setCategory(source.getCategory()).
                                        addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // A cancelled expander is reported as CANCELLED_EXPANDING even if build
                    // returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Hold the CANCELLED state
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);

                    } else if (expanded == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedPlaylistId);

                    } else {
                        // EXPANDED is set before the broadcast; a following save moves the status
                        // on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expanded != null) {
                            final Intent localIntent = new Intent();
                            localIntent.setAction("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the source as the shared current
                            // playlist, so a later SAVE writes the expanded one.
                            currentPlaylist = expanded;
                            localIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            // Only the id travels in the broadcast; receivers get the playlist
                            // itself through getCurrentPlaylist.
                            sendBroadcast(localIntent);
                        }

                        if (save) {
                            savePlaylist(expanded, filename);
                        }
                    }
                }

            } else if ("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.action.SAVE".equals(action)) {

                // Set before the input checks, so a SAVE with no current playlist or no filename
                // still passes through SAVING before savePlaylist sets ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist toSave = currentPlaylist;
                final String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
                // Saves whatever currentPlaylist holds when this intent is handled, which may be
                // the result of an earlier queued LOAD or EXPAND.
                savePlaylist(toSave, filename);

            } else if ("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.action.CANCEL".equals(action)) {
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

        // onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes
        // effect while onHandleIntent is still busy with earlier work; the queued CANCEL itself
        // then does nothing.
        if (intent != null && "com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

            if (playlistStore != null) {
                playlistStore.state = CancelState.CANCELLED;
            }

            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels the store and expander again.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // Stays true unless save returns normally, so invalid input and an IOException both end in
        // ERROR_SAVING.
        boolean error = true;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field; while the status is SAVING, onDestroy does not cancel it.
            playlistStore = new PlaylistStore(playlist);

            if (playlistStore == null) {
                return;
            }

            try {
                playlistStore.save(this, filename);
                error = false;
                // SAVED is set only after save returns without throwing.
                setStatus(PlaylistStatus.SAVED);

                final Intent localIntent = new Intent();
                localIntent.setAction("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_SAVED");
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(localIntent);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename extra is omitted when filename is null.
            broadcastError(filename, null);
        }
    }

    private void setStatus(final PlaylistStatus status) {
        // The field is updated first because broadcastError reads it to report this status.
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editPrefs = prefs.edit();

            if (editPrefs != null) {
                editPrefs.putString("STATUS", status.name());
                // commit writes the preference file before returning, on the worker thread, so the
                // persisted status survives even if the process ends right after.
                editPrefs.commit();
            }
        }
    }
}
