/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread
 * and reports every result through a broadcast. The current status is held in a volatile field and
 * also persisted in private SharedPreferences, which lets other components check progress through
 * readStatus and the static is... helpers. Successful LOAD or EXPAND handling stores the playlist
 * in the static currentPlaylist. EXPAND and SAVE work from that playlist, so they need an earlier
 * LOAD or setCurrentPlaylist call, or they end with an error status. CANCEL is handled in
 * onStartCommand on the main thread through flags the worker checks between steps, and onDestroy
 * cancels a store or expander that is still pending or running.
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
 * IMPORTANT: methods on the service can be called from multiple threads (e.g. a main thread and an
 * {@linkplain IntentService} worker thread. In a {@linkplain android.app.Service}, the methods are called on
 * the main thread only.
 *
 */
public class Radio75027_PlaylistManager extends IntentService {
    /**
     * The action, broadcast and preference names carry this class's segment, whereas the extras
     * share a base without it.
     */
    private static final String ACTION_BASE = "com.mivorio.dev260045.app399342.Radio75027.PlaylistManager.action";
	private static final String ACTION_LOAD = ACTION_BASE + ".LOAD";
	private static final String ACTION_EXPAND = ACTION_BASE + ".EXPAND";
	private static final String ACTION_SAVE = ACTION_BASE + ".SAVE";
	private static final String ACTION_CANCEL = ACTION_BASE + ".CANCEL";

	private static final String BROADCAST_BASE = "com.mivorio.dev260045.app399342.Radio75027.PlaylistManager.broadcast";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + ".PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + ".PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + ".PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + ".PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_BASE + ".ERROR";

	private static final String EXTRA_BASE = "com.mivorio.dev260045.app399342.PlaylistManager.extra";
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_BASE + ".FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_BASE + ".STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".PLAYLIST_ID";

	private static final String PREFS_PLAYLIST_MANAGER = "com.mivorio.dev260045.app399342.Radio75027.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	// One day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Every load and save assigns a new store. The main thread reads it in onDestroy and
     * onStartCommand while the worker writes it, which is why it is volatile.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
	// Set when a CANCEL action arrives.
	private volatile boolean cancelled;
    /**
     * This holds the value from the latest setStatus call. broadcastError and the NOT_LOADED
     * broadcast both read it, so the status has to be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Being static, this survives beyond a single service instance. Successful LOAD and EXPAND
	 * handling and setCurrentPlaylist write it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	
	public Radio75027_PlaylistManager() {
		// This name is given to the IntentService worker thread.
		super("Radio75027_PlaylistManager");
	}
	
	/**
	 * This can return null if a playlist hasn't been loaded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads the playlist from the given file. Returns null if the file is missing, older than
	 * maxAgeMS (when maxAgeMS is positive), could not be read or loading was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMS) {
		Playlist playlist = null;
		long now;
		long ageMS;
		
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The clock is read before loading, so the age counts from the start of the call.
				// With maxAgeMS 86400000 and a timestamp 90000000 ms back, ageMS is 90000000,
				// which exceeds the limit, so the result is STALE. A future timestamp yields a
				// negative age, which is also STALE.
				now = System.currentTimeMillis();
				store.load(this, filename);
				// If the store is cancelled, no status is set here; if it fails without throwing,
				// the status is ERROR_LOADING. Either way null is returned.
				if (!store.isCancelled() && !store.hasFailed()) {
					ageMS = now - store.timestamp;
					// When maxAgeMS is zero or less, no age check applies, and any readable,
					// uncancelled store counts as FRESH.
					if (maxAgeMS <= 0 || (ageMS >= 0 && ageMS <= maxAgeMS)) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it is caught first to report
				// NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Access {@linkplain SharedPreferences} in order to get the status.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		
		if (sp != null && sp.contains(PREF_STATUS)) {
			// valueOf throws IllegalArgumentException when the stored string is not a
			// PlaylistStatus constant name.
			status = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Replaces the playlist shared through static memory.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves the given playlist to the given file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// If the playlist is null, or the filename is null or empty, nothing is written. The
		// method sets ERROR_SAVING and sends the error broadcast with the filename when there is
		// one.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// With SAVING set, onDestroy leaves this store alone rather than marking it cancelled
		// during the write.
		setStatus(PlaylistStatus.SAVING);
		this.store = new PlaylistStore(playlist);
		if (this.store == null) {
			return;
		}
		try {
			this.store.save(this, filename);
			// SAVED is reached only when save completes without an IOException, and the SAVED
			// broadcast comes after it.
			setStatus(PlaylistStatus.SAVED);
			
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * This writes the status to SharedPreferences.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so readStatus on any thread sees this value after setStatus
		// returns.
		SharedPreferences sp = getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			
			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * 
	 * @param filename Can be null
	 * @param playlistId Can be null
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra is taken from the field, which is why callers set the error status
		// before calling this method.
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		sendBroadcast(intent);
	}
	
	/**
	 * These helpers check the persisted value, not the field, so they need only a context for the
	 * same app preferences and no service instance.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Assumes the loading component can be cancelled safely by just setting a flag. Does not
		// assume the same for the saving component.
		if (status != PlaylistStatus.SAVING) {
			// The choice depends on the store's own pending or running state. A finished store
			// keeps its current state.
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = CancelState.CANCELLED;
			}
		}
		
		// Unlike the store, the expander is cancelled whatever the status is.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		String filename;
		Playlist playlist;
		
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is written before reading so that pollers can see it while the load
				// runs.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is missing, the age limit defaults to one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAge);
					// Cancellation is tested after loadPlaylist returns. Any one of the three
					// sources makes the result CANCELLED_LOADING, even when a playlist was read,
					// and currentPlaylist is left unchanged. Once set, cancelled is not cleared in
					// this class.
					if (cancelled
							|| (store != null && store.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent intent2 = new Intent();
								intent2.setAction(BROADCAST_PLAYLIST_LOADED);
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								// The new playlist is published before the broadcast goes out, so
								// receivers that call getCurrentPlaylist see it.
								currentPlaylist = playlist;
								intent2.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(intent2);
							}
						} else {
							// The status tells why nothing was loaded
							Intent intent2 = new Intent();
							// The status here is STALE, NOT_FOUND or ERROR_LOADING.
							intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							intent2.putExtra(EXTRA_STATUS, status.name());
							intent2.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent2);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				playlist = currentPlaylist;
				if (playlist != null) {
					String pid = playlist.getId();
					// A missing resource id extra is left at 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String files[];
					String titles[];
					String descriptions[];
					String trackTypes[];
					Resources res;
					String filename2 = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this first test, because "".equals(null) is false.
					// With the flag set, autoSave is true and savePlaylist then reports
					// ERROR_SAVING after the EXPANDED broadcast.
					boolean autoSave = !("".equals(filename2));
					autoSave &= intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// If a cancel has already arrived, the method returns before any expander is
					// created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else if (playlist != null
							&& (res = getResources()) != null
							&& (expander = new PlaylistExpander(playlist.getId(), playlist.getName())) != null) {
						files = res.getStringArray(filesResId);
						titles = res.getStringArray(titlesResId);
						descriptions = res.getStringArray(descriptionsResId);
						trackTypes = res.getStringArray(trackTypesResId);
						// The result keeps the current tracks, index, playlist mode and repeat
						// mode, and appends tracks from the four resource arrays.
						playlist = expander.setTracks(playlist.getTracks())
								.setCurrentIndex(playlist.getCurrentIndex())
								.setPlaylistMode(playlist.getPlaylistMode())
								.setRepeatMode(playlist.getRepeatMode())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
					} else {
						playlist = null;
					}

					// The cancel check runs first, so an expander cancelled while building never
					// publishes its result.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pid);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(intent2);
						}
						// Saving happens after the EXPANDED broadcast, moving the status from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (autoSave) {
							savePlaylist(playlist, filename2);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, pid);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);

				// savePlaylist sets SAVING again. A null currentPlaylist makes it end in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * When this service is started with an intent, this should run right away from the
	 * main thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Running on the main thread as soon as the intent arrives lets this reach work
				// the worker is already doing, whereas the queued CANCEL intent would only run
				// afterwards.
				cancelled = true;
				if (store != null) {
					store.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels any store or expander still active.
				stopSelf();
			}
		}
		// super queues the intent for onHandleIntent, where the CANCEL branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
