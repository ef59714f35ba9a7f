/*
 * Handles playlist requests one at a time on the IntentService worker thread: LOAD reads a stored
 * playlist and checks its age, EXPAND appends tracks taken from string-array resources, and SAVE
 * writes the current playlist. Each step records a PlaylistStatus in a volatile field and in
 * SharedPreferences, which the static helpers read, and each outcome is broadcast under action
 * names built from ACTION_BASE_NAME. Results become the static currentPlaylist, so EXPAND and SAVE
 * depend on an earlier LOAD or setCurrentPlaylist call. CANCEL is handled in onStartCommand on the
 * main thread by setting flags that the worker checks after each step.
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio75033_PlaylistManager extends IntentService
{
	/**
	 * Doubles as the SharedPreferences file name, which keeps this service's persisted status
	 * separate from services built on other base names.
	 */
	public static final String ACTION_BASE_NAME = "com.mivorio.dev260045.app399342.Radio75033.PlaylistManager";

	public static final String EXTRA_BASE_NAME = "com.mivorio.dev260045.app399342.PlaylistManager";

	public static final String ACTION_CANCEL = ACTION_BASE_NAME + ".action.CANCEL";
	public static final String ACTION_LOAD = ACTION_BASE_NAME + ".action.LOAD";
	public static final String ACTION_EXPAND = ACTION_BASE_NAME + ".action.EXPAND";
	public static final String ACTION_SAVE = ACTION_BASE_NAME + ".action.SAVE";

	// Intent broadcast actions.
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE_NAME + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE_NAME + ".broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE_NAME + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = ACTION_BASE_NAME + ".broadcast.ERROR";

	// Intent extras.
	public static final String EXTRA_FILENAME = EXTRA_BASE_NAME + ".extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE_NAME + ".extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_BASE_NAME + ".extra.STATUS";
	// File age in milliseconds, beyond which a saved playlist is considered stale.
	// A value of '0' or less implies that saved playlists are never considered stale.
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE_NAME + ".extra.MAX_AGE_MILLISECS";
	// IDs of string array resources used when expanding the playlist.
	public static final String EXTRA_FILES_RES_ID = EXTRA_BASE_NAME + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE_NAME + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE_NAME + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE_NAME + ".extra.TRACK_TYPES_RES_ID";
	// If true, the expanded playlist is saved to the file named by EXTRA_FILENAME.
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE_NAME + ".extra.SAVE_AFTER_EXPANDING";


	private static final String PREFS_NAME = ACTION_BASE_NAME;

	private static final String PREF_STATUS = "STATUS";

	/**
	 * Static, so it survives across service instances for the life of the process; only a
	 * successful LOAD or EXPAND, or setCurrentPlaylist, replaces it.
	 */
	private static Playlist currentPlaylist;


	/**
	 * Volatile because main-thread callbacks and the worker thread both touch it; the error and
	 * NOT_LOADED broadcasts copy it, so setStatus has to run first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL request and never reset in this class.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore playlistStore;


	/**
	 * Access to the current playlist, for any client that needs it. It may be {@code null}, so it should be checked for that value.
	 *
	 * @return The current playlist, which may be {@code null}.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when loading succeeds and the file is young enough. Otherwise it
	 * returns null, with status STALE, NOT_FOUND or ERROR_LOADING, or with LOADING unchanged after
	 * a cancel. With maxAge 3,600,000 and a file two hours old, fileAge is 7,200,000, which gives
	 * STALE.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge)
	{
		Playlist loadedPlaylist = null;
		// Kept in the field so that CANCEL can flag the load while it runs.
		playlistStore = new PlaylistStore();

		if (playlistStore != null)
		{
			try
			{
				// Sampled before the load, so the time the load takes does not count toward the
				// age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, fileName);

				if (!playlistStore.isCancelled() && !playlistStore.hasFailed())
				{
					long fileAge = now - playlistStore.timestamp;

					// Grouping: maxAge <= 0 || (0 <= fileAge <= maxAge); a negative age from a
					// future timestamp is STALE unless maxAge is 0 or less.
					if (maxAge <= 0 || fileAge >= 0 && fileAge <= maxAge)
					{
						loadedPlaylist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (playlistStore.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e)
			{
				// Must precede the IOException catch because FileNotFoundException is a subclass
				// of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	/**
	 * Returns UNKNOWN if nothing was stored; valueOf throws IllegalArgumentException on text that
	 * is not a constant name.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context)
	{
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(PREF_STATUS))
			currentStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

		return currentStatus;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty file name, or an IOException leads to ERROR_SAVING and an
	 * error broadcast; success gives SAVED and a broadcast carrying the file name.
	 */
	private void savePlaylist(Playlist playlistToSave, String fileName)
	{
		if (playlistToSave != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlistToSave);

			if (playlistStore == null)
				return;

			try
			{
				playlistStore.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);

				Intent savedIntent = new Intent();
				savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra(EXTRA_FILENAME, fileName);
				sendBroadcast(savedIntent);

				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	// Records the status and persists it so that it can be queried through getStoredStatus.
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(PREF_STATUS, newStatus.name());
				// commit is synchronous, so pollers see the new status before the broadcast that
				// follows.
				editor.commit();
			}
		}
	}

	/**
	 * File name and playlist ID are added only when they are not null.
	 */
	private void broadcastError(String fileName, String playlistID)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());

		if (fileName != null)
			errorIntent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistID != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);

		sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return getStoredStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus storedStatus = getStoredStatus(context);

		return storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus storedStatus = getStoredStatus(context);

		return storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING;
	}

	public Radio75033_PlaylistManager()
	{
		super("Radio75033_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Skips cancelling the store while status is SAVING, so a running save completes.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING && playlistStore != null)
		{
			if (playlistStore.isPending() || playlistStore.isRunning())
				playlistStore.state = CancelState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * Intents are handled in arrival order; a null intent or an unrecognised action is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Default limit is 1000 × 60 × 60 × 24 = 86,400,000 ms, which is 24 hours and well
				// within int range.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				Playlist loadedPlaylist = null;

				// A null or empty name produces ERROR_LOADING and the error broadcast, with no
				// PLAYLIST_NOT_LOADED.
				if (fileName != null && !"".equals(fileName))
					loadedPlaylist = loadPlaylist(fileName, maxAge);
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);

					return;
				}

				// Any one of the three cancellation signals turns the result into
				// CANCELLED_LOADING, and this includes an expander left from an earlier EXPAND on
				// this instance.
				if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (expander == null || !expander.isCancelled()))
				{
					if (loadedPlaylist != null)
					{
						if (loadedPlaylist != null)
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, so receivers can fetch the playlist at
							// once.
							currentPlaylist = loadedPlaylist;
							loadedIntent.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(loadedIntent);
						}
					}
					else
					{
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries STALE, NOT_FOUND or ERROR_LOADING, including when the store
						// reports failure without throwing.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(notLoadedIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlistToExpand = currentPlaylist;

				if (playlistToExpand == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

					return;
				}

				String playlistID = playlistToExpand.getId();
				// Absent IDs default to 0; each must name a string-array resource, or
				// getStringArray throws Resources.NotFoundException.
				int fileResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titleResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypeResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				Resources resources;
				String expandedPlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
				// A null file name passes this test, and the later save then ends in ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(expandedPlaylistFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;

				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpand.getId());

					return;
				}
				else if (playlistToExpand != null)
				{
					resources = getResources();

					if (resources != null)
					{
						expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());

						if (expander != null)
						{
							String[] files = resources.getStringArray(fileResourceID);
							String[] titles = resources.getStringArray(titleResourceID);
							String[] descriptions = resources.getStringArray(descriptionResourceID);
							String[] trackTypes = resources.getStringArray(trackTypeResourceID);

							// Copies the existing tracks and extras into the expander, then
							// appends the resource tracks before building.
							expandedPlaylist = expander.setTracks(playlistToExpand.getTracks()).setExtras(playlistToExpand.getExtras()).addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Checked before the result, so a cancel that arrives mid-build wins over a built
				// playlist.
				if (expander != null && (expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				}
				else if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);

					if (expandedPlaylist != null)
					{
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						sendBroadcast(expandedIntent);
					}

					// Runs after the EXPANDED broadcast, so a second broadcast, SAVED or ERROR,
					// follows.
					if (saveAfterExpanding)
						savePlaylist(expandedPlaylist, expandedPlaylistFileName);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Called on the main thread for each start, before the intent is queued, so CANCEL acts at
	 * once on running work.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (playlistStore != null)
					playlistStore.state = CancelState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// The CANCEL intent is still passed to super, and if onHandleIntent receives it,
				// nothing happens.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
