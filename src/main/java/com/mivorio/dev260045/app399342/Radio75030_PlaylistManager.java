/*
 * Handles queued requests on a worker thread to read a playlist file, build an expanded playlist
 * from the current one plus tracks taken from string-array resources, and write a playlist back to
 * a file. Each step stores its status in a field and in a private preferences file, which the
 * static readStatus helpers read for other components, and announces its result with a broadcast.
 * A static field holds the working playlist, so EXPAND and SAVE use whatever the most recent
 * successful LOAD or EXPAND produced. CANCEL is handled in onStartCommand, which flags the active
 * store or expander ahead of the queue.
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
 * Background service that loads, expands and saves playlists in response to intents
 */
public class Radio75030_PlaylistManager extends IntentService
{
    // Constants
    private static final String PREFS_NAME = "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager";

    /**
     * Action strings include the class-specific segment, so this manager only handles and sends
     * its own requests and broadcasts.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.action.SAVE";
    /**
     * Extra keys lack the class-specific segment and are identical to those in the other manager
     * class.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Broadcasts use CATEGORY_DEFAULT. LOADED and SAVED carry the filename, NOT_LOADED the status
     * and filename, and EXPANDED the playlist id. ERROR carries the status, plus the filename or
     * id when known.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.mivorio.dev260045.app399342.Radio75030.PlaylistManager.broadcast.ERROR";

    /**
     * Last status held in memory for broadcastError and the NOT_LOADED broadcast; other components
     * read the persisted copy through readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
     * hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * The store or expander in use is held here so that onStartCommand and onDestroy can cancel
     * work that onHandleIntent started.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;

    /**
     * Static, so the playlist survives this service instance being destroyed and stays reachable
     * through the static accessors within the process.
     */
    private static Playlist currentPlaylist;

    /**
     * Constructs a new instance of the class
     */
    public Radio75030_PlaylistManager()
    {
        // IntentService gives its worker thread this name.
        super("Radio75030_PlaylistManager");
    }

    /**
     * Returns the current playlist
     */
    static Playlist getCurrentPlaylist()
    {
        // Returns null until a LOAD or EXPAND has succeeded in this process.
        return currentPlaylist;
    }

    /**
     * Reads the playlist from file, provided it is not older than the given maximum age
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMilliSecs)
    {
        // Attempt to read playlist from file
        Playlist thisPlaylist = null;
        // Stored in the field before loading, so a CANCEL that arrives mid-load can reach this
        // store.
        playlistStore = new PlaylistStore();
        if (playlistStore != null)
        {
            try
            {
                // Read before loading, so the file age is measured from when the load began.
                long currentTimeMilliSecs = System.currentTimeMillis();
                // If the store reports cancelled, no status is set here and the caller's LOADING
                // stays; if it failed without throwing, ERROR_LOADING is set. Null is returned.
                playlistStore.load(this, playlistFilename);

                // If the loading was not cancelled and did not fail, check the date-time of the file
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed())
                {
                    // Check if the playlist is too old to use
                    long playlistFileAge = (currentTimeMilliSecs - playlistStore.timestamp);
                    // A maximum age of zero or less skips the check; otherwise the age must lie
                    // between zero and the maximum. With the default of 86,400,000 ms, a file
                    // 90,000,000 ms old is STALE, and so is one with a future timestamp, whose age
                    // is negative.
                    if ((maxAgeMilliSecs <= 0) || ((playlistFileAge >= 0) && (playlistFileAge <= maxAgeMilliSecs)))
                    {
                        // Get the loaded playlist
                        thisPlaylist = playlistStore.getPlaylist(this);
                        // Only here is a playlist returned; STALE, NOT_FOUND and the error paths
                        // return null, which onHandleIntent turns into a NOT_LOADED broadcast
                        // carrying the status set here.
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (!playlistStore.isCancelled())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is matched before IOException, so a missing file gets
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return thisPlaylist;
    }

    /**
     * Retrieves the current playlist manager status
     */
    static PlaylistStatus readStatus(ContextWrapper parent)
    {
        // Remains UNKNOWN when this preferences file has no status yet.
        PlaylistStatus thisStatus = PlaylistStatus.UNKNOWN;

        // Read the current status from the preferences store
        SharedPreferences settings = parent.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null)
        {
            // If the current status key is stored, retrieve it
            if (settings.contains("STATUS"))
            {
                String statusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // setStatus stores the enum constant name, which valueOf maps back to the
                // constant.
                thisStatus = PlaylistStatus.valueOf(statusName);
            }
        }

        return thisStatus;
    }

    /**
     * Sets the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        // Replaces the playlist seen by every caller in the process; onHandleIntent calls this
        // after a successful load or expansion.
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to file
     */
    private void savePlaylist(Playlist thisPlaylist, String playlistFilename)
    {
        // With a null playlist or a null or empty filename, nothing is written and control drops
        // to ERROR_SAVING with an error broadcast.
        if ((thisPlaylist != null) && (playlistFilename != null) && (!"".equals(playlistFilename)))
        {
            setStatus(PlaylistStatus.SAVING);
            // Held in the field; onDestroy does not cancel it while the status is SAVING.
            playlistStore = new PlaylistStore(thisPlaylist);
            if (playlistStore == null)
            {
                return;
            }
            try
            {
                // An IOException here skips SAVED and its broadcast, and control reaches the error
                // path below.
                playlistStore.save(this, playlistFilename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
                sendBroadcast(broadcast);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    /**
     * Sets the current playlist manager status
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        // Set the current status
        status = newStatus;

        // Store the current status in the preferences store
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("STATUS", newStatus.name());
                // commit is synchronous, so a readStatus call that follows sees this value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error message
     */
    private void broadcastError(String playlistFilename, String playlistId)
    {
        // Broadcast details of the error
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status field is read when the broadcast is built, so callers store the error status
        // first.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null)
        {
            broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (playlistId != null)
        {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Returns true if playlist is being expanded
     */
    static boolean isExpanding(ContextWrapper parent)
    {
        // Reads the persisted status, so the answer reflects the last state any instance wrote,
        // even after that instance has stopped.
        return (readStatus(parent) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if playlist is being loaded or expanded
     */
    static boolean isLoadingOrExpanding(ContextWrapper parent)
    {
        PlaylistStatus thisStatus = readStatus(parent);
        return ((thisStatus == PlaylistStatus.LOADING) || (thisStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns true if playlist is being saved or expanded
     */
    static boolean isSavingOrExpanding(ContextWrapper parent)
    {
        PlaylistStatus thisStatus = readStatus(parent);
        return ((thisStatus == PlaylistStatus.SAVING) || (thisStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Called when the service stops, including after a CANCEL's stopSelf. A busy store is flagged
     * cancelled unless the status is SAVING, so a save under way can finish. A busy expander is
     * always cancelled.
     */
    @Override
    public void onDestroy()
    {
        // If the service is destroyed whilst the "PlaylistStore" is busy (and not saving), set the store to be cancelled
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && ((playlistStore.isPending()) || (playlistStore.isRunning())))
        {
            playlistStore.state = CancelState.CANCELLED;
        }

        // If the service is destroyed whilst the "PlaylistExpander" is running, cancel the expander
        if ((playlistExpander != null) && ((playlistExpander.isPending()) || (playlistExpander.isRunning())))
        {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // Each branch stores an in-progress status first, so readStatus shows LOADING,
            // EXPANDING or SAVING during the work.
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (1000L * 60 * 60 * 24));
                if ((playlistFilename != null) && (!"".equals(playlistFilename)))
                {
                    Playlist thisPlaylist = loadPlaylist(playlistFilename, maxAgeMilliSecs);
                    // A cancel is recognised from the onStartCommand flag, the store's state, or
                    // an expander from an earlier EXPAND. Any of these yields CANCELLED_LOADING,
                    // overwriting the status loadPlaylist left.
                    if (!cancelled && ((playlistStore == null) || (!playlistStore.isCancelled())) && ((playlistExpander == null) || (!playlistExpander.isCancelled())))
                    {
                        if (thisPlaylist != null)
                        {
                            // Set the current playlist
                            if (thisPlaylist != null)
                            {
                                Intent broadcast = new Intent();
                                broadcast.setAction(ACTION_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful, uncancelled load replaces the shared
                                // playlist; a stale or missing file keeps the previous one.
                                Radio75030_PlaylistManager.setCurrentPlaylist(thisPlaylist);
                                broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
                                sendBroadcast(broadcast);
                            }
                        }
                        else
                        {
                            // Broadcast that the playlist was not loaded
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is whatever loadPlaylist set, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, telling receivers why no playlist came back.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
                            sendBroadcast(broadcast);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                }
                else
                {
                    // A missing or empty filename fails immediately, before any store is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            }
            else
            {
                if (ACTION_EXPAND.equals(action))
                {
                    setStatus(PlaylistStatus.EXPANDING);
                    // Expansion starts from the shared playlist, so an earlier LOAD or EXPAND must
                    // have set it; if not, the result is ERROR_EXPANDING with no id.
                    final Playlist fromPlaylist = Radio75030_PlaylistManager.getCurrentPlaylist();
                    if (fromPlaylist != null)
                    {
                        final String fromPlaylistId = fromPlaylist.getId();
                        // Absent extras give 0, which is not a valid resource id, so
                        // getStringArray below throws Resources.NotFoundException for it.
                        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                        // An empty filename disables saving whatever the flag says, but a null one
                        // does not, and that save then ends as ERROR_SAVING in savePlaylist.
                        // Filename "" with the flag true gives false; filename "list" with the
                        // flag true gives true.
                        final boolean saveAfterExpanding = (!"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                        Playlist toPlaylist = null;
                        // Checked before resources are read, so a CANCEL received earlier prevents
                        // the expansion from starting.
                        if (!cancelled)
                        {
                            if (fromPlaylist != null)
                            {
                                Resources res;
                                //obtain resources
                                res = getResources();
                                if (res != null)
                                {
                                    // The expander takes the current playlist's id and name. The
                                    // setters copy its description, image URL, category and
                                    // tracks, then addTracks appends entries from the four
                                    // resource arrays.
                                    playlistExpander = new PlaylistExpander(fromPlaylist.getId(), fromPlaylist.getName());
                                    if (playlistExpander != null)
                                    {
                                        final String[] files = res.getStringArray(filesResId);
                                        final String[] titles = res.getStringArray(titlesResId);
                                        final String[] descriptions = res.getStringArray(descriptionsResId);
                                        final String[] trackTypesIds = res.getStringArray(trackTypesResId);
                                        toPlaylist = playlistExpander.setDescription(fromPlaylist.getDescription()).setImageUrl(fromPlaylist.getImageUrl())
                                            .setCategory(fromPlaylist.getCategory()).setTracks(fromPlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypesIds).build();
                                    }
                                }
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, fromPlaylist.getId());
                            return;
                        }
                        // The expander may have been cancelled by onStartCommand or onDestroy
                        // during build, so that is checked before the result is published.
                        if ((playlistExpander != null) && (playlistExpander.isCancelled()))
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, fromPlaylistId);
                        }
                        else
                        {
                            if (toPlaylist != null)
                            {
                                // Stored before the broadcast, so receivers that read the status
                                // see EXPANDED.
                                setStatus(PlaylistStatus.EXPANDED);
                                if (toPlaylist != null)
                                {
                                    // Broadcast details of expanded playlist
                                    Intent broadcast = new Intent();
                                    broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The shared playlist becomes the expanded one, so a later
                                    // SAVE writes it.
                                    Radio75030_PlaylistManager.setCurrentPlaylist(toPlaylist);
                                    broadcast.putExtra(EXTRA_PLAYLIST_ID, toPlaylist.getId());
                                    sendBroadcast(broadcast);
                                }
                                // If required, save newly-expanded playlist
                                if (saveAfterExpanding)
                                {
                                    // savePlaylist moves the status on to SAVING and then SAVED or
                                    // ERROR_SAVING, replacing EXPANDED.
                                    savePlaylist(toPlaylist, playlistFilename);
                                }
                            }
                            else
                            {
                                // Reached when build returns null or resources were unavailable,
                                // leaving toPlaylist unset.
                                setStatus(PlaylistStatus.ERROR_EXPANDING);
                                broadcastError(null, fromPlaylistId);
                            }
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                }
                else
                {
                    if (ACTION_SAVE.equals(action))
                    {
                        // Stored before any checks; savePlaylist replaces it with ERROR_SAVING if
                        // the current playlist or filename is unusable.
                        setStatus(PlaylistStatus.SAVING);
                        final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                        savePlaylist(Radio75030_PlaylistManager.getCurrentPlaylist(), playlistFilename);
                    }
                    else
                    {
                        // Cancellation is handled in onStartCommand
                        if (ACTION_CANCEL.equals(action))
                        {
                        }
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Handle the cancellation
        if (intent != null)
        {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread even while onHandleIntent is busy, so a
            // cancel acts at once rather than queueing behind running work.
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (playlistStore != null)
                {
                    // The store is cancelled by setting its state field, and the expander through
                    // its cancel method.
                    playlistStore.state = CancelState.CANCELLED;
                }
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }
                // Requests that the service stop, which leads to onDestroy and its own
                // cancellation checks.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
