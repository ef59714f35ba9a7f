/*
 * Handles playlist load, expansion and save requests on the IntentService worker thread, one
 * intent at a time, and announces each result with a broadcast. A CANCEL intent is intercepted on
 * the main thread in onStartCommand and marks whichever PlaylistStore or PlaylistExpander is
 * currently held in the volatile fields. Each state change passes through setStatus, which stores
 * the PlaylistStatus in the instance and in private SharedPreferences, so the static helpers can
 * answer from any context. The playlist from a successful LOAD or EXPAND is kept in a static field
 * that later EXPAND and SAVE jobs work from.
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

public class Radio75022_PlaylistManager extends IntentService
{
    /**
     * Preference file with the single status entry; the class-specific name keeps this manager's
     * status separate from any other manager's file.
     */
    private static final String SHARED_PREF_NAME = "com.mivorio.dev260045.app399342.Radio75022.PlaylistManager";
    private static final String SHARED_PREF_KEY_STATUS = "STATUS";

    /**
     * Static, so it survives service restarts within the process and is shared by all instances of
     * this class; LOAD and EXPAND overwrite it on success, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Written by onHandleIntent on the worker thread and read by onStartCommand and onDestroy on
     * the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Reference the active load, save or expansion so a cancel from the main thread can reach it;
     * every new job overwrites the previous reference.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never reset in this class, so any LOAD or EXPAND that this
     * instance handles afterwards reports cancellation.
     */
    private volatile boolean cancelled;

    public Radio75022_PlaylistManager()
    {
        super("Radio75022_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Not applied while status is SAVING, so an ongoing write keeps running; a load store that
        // is still pending or running is marked cancelled.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
        {
            store.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread ahead of the work queue, so a CANCEL reaches a job already
        // running on the worker thread rather than waiting behind it.
        if ((intent != null) && ("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.action.CANCEL".equals(intent.getAction())))
        {
            cancelled = true;
            if (store != null)
            {
                store.state = CancelState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            // The CANCEL intent is still passed to super below and queued; onHandleIntent takes no
            // action for it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.action.LOAD".equals(action))
            {
                // Tell the world we're loading a playlist now
                setStatus(PlaylistStatus.LOADING);

                // Work out the name of the file to load
                final String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");

                // Work out max age, default is one day
                final long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty filename never reaches loadPlaylist and ends in the
                // ERROR_LOADING branch at the end.
                if ((filename != null) && !"".equals(filename)) {

                    // Attempt to load the playlist
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Don't report a loaded playlist if loading was cancelled in the meantime
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {

                        // Tell the world we didn't load anything
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        // Tell the world we didn't load anything
                        broadcastError(filename, null);
                    } else {

                        // Reached only when no cancellation signal is set, including one on an
                        // expander left from an earlier EXPAND; a non-null playlist means
                        // loadPlaylist already set FRESH, so status is not touched here.
                        if (playlist != null) {

                            // Tell the world we have a new playlist loaded
                            if (playlist != null) {
                                // Tell the world
                                final Intent playlistLoadedIntent = new Intent();
                                // The action is prefixed with this class's name, but the FILENAME
                                // extra uses the shared key common to every broadcast in this
                                // class.
                                playlistLoadedIntent.setAction("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Cache as the new current playlist
                                currentPlaylist = playlist;

                                // Attach the filename for reference
                                playlistLoadedIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);

                                // Off it goes....
                                sendBroadcast(playlistLoadedIntent);
                            }
                        } else {

                            // Tell the world we didn't load anything
                            final Intent playlistNotLoadedIntent = new Intent();
                            // Sent when loading ended uncancelled but yielded no playlist;
                            // listeners can use the STATUS extra to tell why.
                            playlistNotLoadedIntent.setAction("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries STALE, NOT_FOUND or ERROR_LOADING.
                            playlistNotLoadedIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS", status.name());
                            playlistNotLoadedIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistNotLoadedIntent);
                        }
                    }
                } else {

                    // Can't load anything without a filename
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    // Tell the world
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.action.EXPAND".equals(action))
            {
                // Tell the world we're expanding a playlist now
                setStatus(PlaylistStatus.EXPANDING);

                // Remains null unless build returns a playlist, in which case the branch below
                // reports ERROR_EXPANDING.
                Playlist expandedPlaylist = null;
                // If this isn't set, then we can't expand anything
                if (currentPlaylist != null)
                {
                    // Captured before currentPlaylist may be replaced, so error broadcasts carry
                    // the id of the playlist being expanded.
                    final String playlistId = currentPlaylist.getId();
                    // Every resource id falls back to 0 when its extra is missing and goes
                    // unchanged to getStringArray below.
                    final int filesLookupResourceId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesLookupResourceId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsLookupResourceId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesLookupResourceId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, so with the flag on
                    // savePlaylist still runs and reports ERROR_SAVING; an empty filename disables
                    // the save.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Only catches a CANCEL that came before this job started; one arriving during
                    // the build is seen afterwards through the expander's flag.
                    if (cancelled) {

                        // Tell the world we didnt expand anything
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Tell the world we didnt expand anything
                        broadcastError(null, currentPlaylist.getId());
                        // Leaves currentPlaylist as it was, still unexpanded.
                        return;
                    } else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Keep the expander in a field so that it can be cancelled
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (expander != null) {
                                // getStringArray throws Resources.NotFoundException when an id
                                // does not name a string array, and this method does not catch it.
                                String[] files = resources.getStringArray(filesLookupResourceId);
                                String[] titles = resources.getStringArray(titlesLookupResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsLookupResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesLookupResourceId);
                                // The expander takes description, image URL, category and extras
                                // from the current playlist, then the tracks, and build returns
                                // the expanded playlist.
                                expandedPlaylist = expander
                                        .setDescription(currentPlaylist.getDescription())
                                        .setImageUrl(currentPlaylist.getImageUrl())
                                        .setCategory(currentPlaylist.getCategory())
                                        .setExtras(currentPlaylist.getExtras())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Cancellation takes priority over any playlist build returned, so such a
                    // result is dropped.
                    if (expander != null && expander.isCancelled()) {

                        // Tell the world we didnt expand anything
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // Tell the world we didnt expand anything
                        broadcastError(null, playlistId);
                    } else {
                        // Tell the world we have a new playlist
                        if (expandedPlaylist != null) {
                            // Status becomes EXPANDED before the broadcast and before any save; a
                            // save then moves it through SAVING to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                // Tell the world
                                final Intent playlistExpandedIntent = new Intent();
                                playlistExpandedIntent.setAction("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Cache as the new current playlist
                                currentPlaylist = expandedPlaylist;

                                // Attach the playlist id for reference
                                playlistExpandedIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(playlistExpandedIntent);
                            }

                            // The save runs on the same worker thread after the broadcast, so
                            // listeners learn of the expansion before the write starts.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {

                            // Dang! didnt work out
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            // Tell the world
                            broadcastError(null, playlistId);
                        }
                    }
                } else {

                    // Dang! didnt work out
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // Tell the world
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.action.SAVE".equals(action))
            {
                // Tell the world we're saving out the playlist now
                setStatus(PlaylistStatus.SAVING);

                // Writes whatever currentPlaylist holds when this job is reached, possibly the
                // result of a LOAD or EXPAND queued just before; no playlist or no filename leads
                // to ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.action.CANCEL".equals(action))
            {
                // Nothing to do
            }
        }
    }

    /**
     * Validates the playlist and filename, writes through a fresh PlaylistStore, and broadcasts
     * PLAYLIST_SAVED or ERROR; both the SAVE action and the save after expanding call it.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            // Dang! can't save, need a filename and a playlist to save
            setStatus(PlaylistStatus.ERROR_SAVING);

            // Tell the world
            broadcastError(filename, null);

            return;
        }

        // Tell the world we're saving out the playlist now
        setStatus(PlaylistStatus.SAVING);

        // Status is already SAVING when the store is assigned, so onDestroy's check leaves this
        // write uncancelled.
        store = new PlaylistStore(playlist);
        if (store != null) {
            try {
                // IOExceptions from the write end as ERROR_SAVING with an ERROR broadcast; other
                // exceptions are not caught here.
                store.save(this, filename);

                // All done now
                setStatus(PlaylistStatus.SAVED);

                // Tell the world
                final Intent playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_SAVED");
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(playlistSavedIntent);
            } catch (IOException se) {
                se.printStackTrace();

                // Dang! saving failed
                setStatus(PlaylistStatus.ERROR_SAVING);

                // Tell the world
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Yields the stored playlist only if it loaded without failure or cancellation and is within
     * the age limit; otherwise it returns null with the cause in status, and a cancelled load
     * leaves status at LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSeconds)
    {
        // Ready to roll
        Playlist playlist = null;

        // Stored in the field before load begins, so a CANCEL arriving on the main thread can mark
        // it mid-load.
        store = new PlaylistStore();
        if (store != null)
        {
            // The time is read before load, so the time taken to read the file does not add to the
            // age.
            try
            {
                //Get the current timestamp
                long currentTime = System.currentTimeMillis();

                // Attempt to load the playlist
                store.load(this, filename);

                // See if we cancelled first
                if ((store.isCancelled() == false) && (store.hasFailed() == false))
                {

                    // See if its too old
                    long age = currentTime - store.timestamp;
                    // Zero or a negative max age turns off the age check. Otherwise 0 ≤ age ≤ max
                    // must hold: with the one-day default of 86,400,000 ms, an age of 7,200,000 ms
                    // is FRESH, while 100,000,000 ms is STALE. A timestamp ahead of currentTime
                    // gives a negative age and is STALE too.
                    if ((maxAgeMilliSeconds <= 0) || ((age >= 0) && (age <= maxAgeMilliSeconds)))
                    {

                        // Build the playlist from the loaded data
                        playlist = store.getPlaylist(this);

                        // Tell the world we successfully loaded a fresh playlist
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {

                        // The saved playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (store.isCancelled() == false)
                {
                    // The load failed and was not cancelled; cancellation sets no status in this
                    // method.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fe)
            {

                // There's no saved playlist
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException se)
            {
                // Catches the IOExceptions other than FileNotFoundException; that subclass needs
                // its own catch placed first.
                se.printStackTrace();

                // Loading the playlist failed
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Keeps the in-memory status and the persisted enum name in step; commit is synchronous, so
     * getStatus from another component sees the change once this returns, while the worker thread
     * blocks for the write.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        final SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(SHARED_PREF_KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the status field, so callers set the failure status first;
     * FILENAME and PLAYLIST_ID are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Tell the world something went wrong
        final Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.ERROR");
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistErrorIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            playlistErrorIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            playlistErrorIntent.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(playlistErrorIntent);
    }


    /**
     * Returns the playlist last loaded, expanded or set in this process, or null if none has been.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Sets the playlist that subsequent EXPAND and SAVE jobs will use.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Works from any context, not only a service instance, and falls back to UNKNOWN when no
     * status is stored; valueOf throws IllegalArgumentException if the stored name matches no
     * PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        // default status
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Work out the service we're going to ask about
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            // With this contains check, the default passed to getString is never the value
            // returned.
            if (sharedPreferences.contains(SHARED_PREF_KEY_STATUS))
            {

                // Change status
                status = PlaylistStatus.valueOf(sharedPreferences.getString(SHARED_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Reports the last stored status, which an instance no longer running may have written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * SAVING counts here but not in isLoadingOrExpanding, and LOADING counts only there.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

}
