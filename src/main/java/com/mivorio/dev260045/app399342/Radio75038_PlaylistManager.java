/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action and reporting each outcome as a broadcast. Each step records
 * a PlaylistStatus twice: in the volatile field, which broadcasts read, and in a private
 * SharedPreferences file, which other components poll through getStatus and the is-helpers. A
 * successful load or expand leaves its result in the static currentPlaylist, and EXPAND and SAVE
 * read it, so a LOAD or setCurrentPlaylist has to come first. CANCEL is caught in onStartCommand
 * on the main thread, because the worker is still busy with the request being cancelled.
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
 * <p>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio75038_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives any one service instance. onHandleIntent only replaces it after a
	 * successful load or expand, and setCurrentPlaylist can replace it from outside.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The store from the latest load or save. The main thread marks it CANCELLED through this
	 * reference.
	 */
	private volatile PlaylistStore playlistStore;

	private volatile PlaylistExpander expander;

	/**
	 * Set only by a CANCEL intent. Nothing in this class clears it, so every later LOAD or EXPAND
	 * handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;

	public Radio75038_PlaylistManager() {
		super("Radio75038_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the persisted status rather than the field, so any component with a context can call
	 * it, whether or not the service is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread even while onHandleIntent is busy, which lets a CANCEL reach the
	 * running store and expander. The intent still goes to super, so it is queued as well, and
	 * onHandleIntent ignores it when it arrives.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping leads to onDestroy, which cancels whatever is still pending or running.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A store is left alone while the status is SAVING, so a save in progress is not marked
		// cancelled. Loads and the expander are cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = CancelState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Shared by SAVE and by EXPAND with saving turned on. A null playlist or a null or empty
	 * filename gives ERROR_SAVING without touching storage. Status is always set before
	 * broadcastError, because the broadcast copies status.name().
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Assigned to the field so that a CANCEL or onDestroy arriving during the save can
			// reach this store.
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			} else {
				try {
					playlistStore.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Returns a playlist only when the load was neither cancelled nor failed and the file is young
	 * enough; in every other case it returns null with a status that says why. A cancelled load
	 * that did not fail sets no status here, so the caller has to check for cancellation itself.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilisecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The time is taken before the load, so the time the load takes does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long age = now - playlistStore.timestamp;
					// With the default of 86,400,000 ms, a timestamp saved 25 hours earlier gives
					// an age of 90,000,000, which is STALE. A timestamp in the future (negative
					// age) is also STALE, and a maxAgeMilisecs of 0 or less turns the check off.
					if (maxAgeMilisecs > 0 && (age < 0 || age > maxAgeMilisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.action.LOAD".equals(action)) {
				// Set before the work starts, so pollers see LOADING for as long as the load runs.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
				// The default is 1000*60*60*24 = 86,400,000 ms, one day. The product fits in an
				// int before it is widened to long.
				long maxAgeMilisecs = intent.getLongExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS",
						1000 * 60 * 60 * 24);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilisecs);
					// Checked after loadPlaylist returns, so a cancel overrides even a playlist
					// that loaded. An expander cancelled by an earlier EXPAND in this instance
					// also counts.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					} else if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before sendBroadcast, so a receiver calling getCurrentPlaylist
						// sees the new playlist.
						currentPlaylist = playlist;
						broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			} else if ("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.action.EXPAND".equals(action)) {
				// Builds a new playlist from the current playlist's metadata plus tracks taken
				// from four string-array resources named by extras. The root ID is captured first
				// so that every error broadcast can name the source playlist.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String rootPlaylistID = playlist.getId();
					int filesResID = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResID = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResID = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResID = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a null filename still lets saving go ahead, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(
							"com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) );

					// A cancel that came before this request started ends it here, before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res == null) {
							playlist = null;
						} else {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander == null) {
								playlist = null;
							} else {
								// Each ID extra must name an existing string-array. getStringArray
								// throws Resources.NotFoundException otherwise, and that includes
								// the default of 0.
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descriptions = res.getStringArray(descriptionsResID);
								String[] trackTypes = res.getStringArray(trackTypesResID);
								playlist = expander.setDescription(playlist.getDescription()).setAuthor(playlist.getAuthor())
										.setImageUrl(playlist.getImageUrl()).setLink(playlist.getLink())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// An expander cancelled while building takes the else branch and gives
					// CANCELLED_EXPANDING, whatever build returned.
					if (expander == null || !expander.isCancelled()) {
						if (playlist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, rootPlaylistID);
						} else {
							setStatus(PlaylistStatus.EXPANDED);

							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the root one before receivers
								// hear about it.
								currentPlaylist = playlist;
								broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								sendBroadcast(broadcast);
							}

							// Saving runs after the EXPANDED broadcast, so the status goes
							// EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, rootPlaylistID);
					}
				}
			} else if ("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever currentPlaylist holds now. If it is null, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * commit() writes synchronously, so getStatus in another component sees the new value once
	 * this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field feeds the STATUS extra of broadcasts, and the preference copy feeds getStatus.
		this.status = status;

		// This file name must match the one getStatus reads, or pollers will only ever see
		// UNKNOWN.
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * STATUS is always added from the current field. FILENAME and PLAYLIST_ID are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String rootPlaylistID) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
		}
		if (rootPlaylistID != null) {
			broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID", rootPlaylistID);
		}
		sendBroadcast(broadcast);
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = context.getSharedPreferences("com.mivorio.dev260045.app399342.Radio75038.PlaylistManager", Context.MODE_PRIVATE);
		// If the key is absent, the result stays UNKNOWN. valueOf accepts only exact constant
		// names, and setStatus stores only name(), so values written here read back cleanly.
		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Lets another component set the playlist that a later EXPAND or SAVE request works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
