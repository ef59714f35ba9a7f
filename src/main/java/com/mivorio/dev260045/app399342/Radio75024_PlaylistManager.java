/*
 * Handles load, expand and save requests for a playlist, one at a time on the IntentService worker
 * thread. It announces results through broadcasts and records a PlaylistStatus in its own private
 * SharedPreferences file, which the static busy checks read back. A load sets the static
 * currentPlaylist, an expansion builds a larger playlist from it and stores that back, and a save
 * writes it to a file via PlaylistStore. CANCEL is caught in onStartCommand on the main thread,
 * where it flags the running store and expander through volatile fields and stops the service.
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

public class Radio75024_PlaylistManager extends IntentService {
	
	/**
	 * Holds the store of the latest load or save. The main thread reaches it through onDestroy and
	 * onStartCommand to mark it cancelled.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Only a CANCEL intent sets this. After that, loads finish as CANCELLED_LOADING and expansions
	 * return before building.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it survives service instances and is visible to callers in the same process. It
	 * is written by successful loads and expansions and by setCurrentPlaylist, and read by EXPAND
	 * and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Last value given to setStatus, kept in memory for broadcasts and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 

	public Radio75024_PlaylistManager() {
		super("Radio75024_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only if the read was neither cancelled nor failed and the file
	 * is within maxAgeMillis; otherwise it returns null and the reason is left in status. For
	 * example, with maxAgeMillis 86400000, a timestamp 3600000 ms old gives FRESH and a playlist,
	 * and one 90000000 ms old gives STALE and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		
		store = new PlaylistStore();
		if (store == null)
		{
			return null;
		}
		try {
		    // Captured before reading, so slow I/O does not push the file past the age limit.
		    long now = System.currentTimeMillis();
			store.load(this, filename);
			// A cancelled read returns null and leaves the status at LOADING. A failed read
			// returns null with the status ERROR_LOADING.
			if (!store.isCancelled() && !store.hasFailed())
			{			
			    long age = (now - store.timestamp);
			    // A maximum of zero or less switches off the age test, and any readable file is
			    // accepted.
			    if (maxAgeMillis > 0)
			    {
			        // A timestamp ahead of now makes age negative, which is treated as STALE.
			        if (age >= 0 && age <= maxAgeMillis)
			        {
			            playlist = store.getPlaylist(this);
			            setStatus(PlaylistStatus.FRESH);
			        }
			        else
			        {
			            setStatus(PlaylistStatus.STALE);	
			        }
			    }
			    else
			    {
                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);                    
			    }
			}
			else if (store.hasFailed())
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
		    // Caught ahead of the general IOException, so a missing file is reported as NOT_FOUND.
		    setStatus(PlaylistStatus.NOT_FOUND);          
		} catch (IOException e) {
     		e.printStackTrace();
     		setStatus(PlaylistStatus.ERROR_LOADING);		
		}		
		
		return playlist;
	}	
	
	// static method to read latest status saved by the service
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// Yields UNKNOWN until setStatus has stored something. It uses the same file and "STATUS"
		// key, so components can check progress without binding to the service.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager", Context.MODE_PRIVATE);
    	if (prefs != null && prefs.contains("STATUS")) {
    		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}					
    	
    	return status;
	}
	
	// static setter for currentPlaylist
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename. Success ends with SAVED and a
	 * PLAYLIST_SAVED broadcast; rejection or an IOException ends with ERROR_SAVING and an error
	 * broadcast naming the file.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{		
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Overwrites any load store, so CANCEL and onDestroy now see this save.
			store = new PlaylistStore(playlist);
			if (store == null)
			{
				return;
			}
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
				// Leaves before the error reporting shared by the failure paths.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Stores the value both in the field and under "STATUS". commit is synchronous, so readStatus
	 * sees the change once this returns.
	 */
	private void setStatus(PlaylistStatus _status)
	{
		status = _status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{ 
			 SharedPreferences.Editor editor = prefs.edit();
			 if (editor != null)
			 {
				 editor.putString("STATUS", status.name());
				 editor.commit();
			 }
		}
	}
	/**
	 * The broadcast carries whatever status is current, so callers set the failure status before
	 * calling. Filename and playlist id are attached only when non-null.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
		}			
		if (playlist_id != null)
		{
			broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		}
		
		sendBroadcast(broadcast);				
	}
	
	// static utility methods to determine if the service is busy
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Reads the persisted status, so it shows the last step written rather than whether work is
	 * running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus storedStatus = readStatus(context); 
		return (storedStatus == PlaylistStatus.LOADING ||	storedStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus storedStatus = readStatus(context); 
		return (storedStatus == PlaylistStatus.SAVING ||	storedStatus == PlaylistStatus.EXPANDING);
	}		
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
	    // Leaves a store that is saving alone; only a pending or running load is cancelled here.
	    if (status != PlaylistStatus.SAVING && store != null 
	    		&& (store.isPending() || store.isRunning()))
	    {
	    	store.state = CancelState.CANCELLED;
	    }
	    if (expander != null && (expander.isPending() || expander.isRunning()))
	    {
	    	expander.cancel();
	    }
	    
	    super.onDestroy();
	}

	/**
	 * Called on the worker thread for one queued intent at a time. Each of LOAD, EXPAND and SAVE
	 * writes a busy status before doing the work.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.action.LOAD".equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
				// One day in milliseconds when the caller gives no maximum age.
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);					
				}
				else
				{				
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// A cancellation during the read takes precedence: any loaded playlist is
					// discarded and CANCELLED_LOADING is reported.
					if (!cancelled && (store == null || !store.isCancelled()) 
							&& (expander == null || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before sending, so receivers of PLAYLIST_LOADED can
								// fetch it through getCurrentPlaylist.
								Radio75024_PlaylistManager.currentPlaylist = playlist;
								broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}								
						}
						else
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status is STALE, NOT_FOUND or ERROR_LOADING.
							broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);							
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);						
					}
				}
			}
			else if ("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.action.EXPAND".equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				String playlist_id = null;
				// The source is the playlist left by the last load or expansion. If there is none,
				// the request ends with ERROR_EXPANDING and no id.
				Playlist source = currentPlaylist;
				if (source != null)
				{
					playlist_id = source.getId();						
					// Missing resource id extras default to 0.
					int filesResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off. A null one passes this test but makes
					// savePlaylist report ERROR_SAVING.
					boolean saveAfterExpand = ("".equals(filename)? false: intent.getBooleanExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());						
						return;
					}						
					else  if (source != null) 
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new PlaylistExpander(source.getId(), source.getName());
							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(typesResId);
								// Starts from the source's tracks and extras, then adds tracks
								// from the files, titles, descriptions and types arrays.
								playlist = expander.setTracks(source.getTracks()).setExtras(source.getExtras()).addTracks(files, titles, descriptions, types).build();
							}
						}
					}	
					
					// Tested before the result, so a cancel during the build wins over a built
					// playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);								
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);								
						}

						// After EXPANDED the status goes to SAVING, then SAVED or ERROR_SAVING,
						// with a broadcast for each outcome.
						if (saveAfterExpand)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);								
					}							
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);								
				}							
			}
			else if ("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.action.SAVE".equals(action)) {
				// The busy status is written even if savePlaylist then rejects its input.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME"));
			}	
			else if ("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.action.CANCEL".equals(action)) {
				// handled by onStartCommand
			}							
		}

	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL can flag a load or expansion
	 * the worker is still running. The intent is passed to super afterwards.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev260045.app399342.Radio75024.PlaylistManager.action.CANCEL".equals(action)) 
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
				// Once the service is stopped, onDestroy repeats the cancellation for any pending
				// or running store or expander.
				stopSelf();
			}		
		}
		return super.onStartCommand(intent, flags, startId);
	}	
}
