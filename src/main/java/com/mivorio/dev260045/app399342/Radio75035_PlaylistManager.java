/*
 * Loads, expands and saves a playlist as an IntentService, so those requests run one at a time on
 * a worker thread, while cancel requests act earlier in onStartCommand. A load reads a stored
 * playlist through PlaylistStore, rejects it when too old and publishes it in the static
 * currentPlaylist. An expand adds tracks from four string-array resources to that playlist through
 * PlaylistExpander and replaces it, and a save writes it to a file. Expand and save therefore need
 * a prior load or setCurrentPlaylist call. Each step records a PlaylistStatus in a field and in
 * shared preferences for the static readStatus helpers, and outcomes are announced by broadcasts.
 */
package com.mivorio.dev260045.app399342;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio75035_PlaylistManager extends IntentService 
{
	private static final String EMPTY = "";
	/**
	 * Default maximum age for a load when no max-age extra is given: 24 × 60 × 60 × 1000 ms.
	 */
	private static final long MILISECONDS_PER_DAY = 86400000L;

	/**
	 * onHandleIntent dispatches on these exact strings; CANCEL is also intercepted in
	 * onStartCommand before it is queued.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.action.CANCEL";

	/**
	 * Sent with CATEGORY_DEFAULT; receivers must match the full strings, which differ from the
	 * Radio75034 manager's only in the class segment.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev260045.app399342.Radio75035.PlaylistManager.broadcast.ERROR";

	/**
	 * The extra keys carry no class-specific segment, so they are the same strings the Radio75034
	 * manager uses.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Zero or less turns off the age check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app399342.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * The resource ids default to 0, which names no resource, so an EXPAND request must supply all
	 * four.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app399342.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Takes effect only when the filename extra is not the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app399342.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public Radio75035_PlaylistManager() 
	{
        super("Radio75035_PlaylistManager");
    }
	
	/**
	 * Set on the main thread by onStartCommand and read by the worker thread, hence volatile;
	 * nothing resets it, so it holds for the rest of this instance.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Last value passed to setStatus, read by broadcastError and by the NOT_LOADED broadcast as
	 * the reason.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in fields so onStartCommand and onDestroy can cancel the current expander or store from
	 * another thread.
	 */
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStore playlistStore;
	
	/**
	 * Static so it survives the service stopping after its queue empties; load and expand replace
	 * it, and expand and save read it.
	 */
	private static Playlist currentPlaylist; 

//	---------------------------------------------------------------------------
//	---------------------------------------------------------------------------
	static Playlist getCurrentPlaylist()
	{
		// Null until a load or expand succeeds or setCurrentPlaylist is called.
		return currentPlaylist;
	}
	
//	---------------------------------------------------------------------------
//  Chargement de la playlist
//	---------------------------------------------------------------------------
	private Playlist loadPlaylist (String filename, long maxAgeMillis)
	{
		// Null is returned on cancellation, store failure, a missing file, an I/O error or a stale
		// timestamp; only a fresh playlist is returned.
		Playlist returnPlaylist = null;
		
		playlistStore = new PlaylistStore();
		
		if (playlistStore != null)
		{
			try 
			{
				long nowMillis = System.currentTimeMillis();
			
				// The store is held in the field while loading, so a cancel from onStartCommand
				// can flag it.
				playlistStore.load(this, filename);
					
				// On cancellation nothing is returned, and the status set by the caller is left
				// unchanged. A store error returns nothing and sets ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed())
				{
					// Example: maxAgeMillis 86400000 and a timestamp 100000000 ms old give STALE
					// and null; a timestamp 3600000 ms old gives FRESH and the playlist.
					long ageMillis = nowMillis - playlistStore.timestamp;
					
					// Si la playlist est plus ancienne que l'âge maximal
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
					{
						// On indique qu'elle est plus valide
						setStatus(PlaylistStatus.STALE);
					} 
		 			else 
					{
						// On renvoi la playlist
	 					returnPlaylist = playlistStore.getPlaylist(this);
	 					setStatus(PlaylistStatus.FRESH);
					}
			    }
				else if (!playlistStore.isCancelled())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (FileNotFoundException e) 
			{
				// FileNotFoundException is caught first as the narrower IOException, so a missing
				// file reads NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return returnPlaylist;
	}

//	---------------------------------------------------------------------------
//  Recuperation du statut
//	---------------------------------------------------------------------------
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// UNKNOWN when this manager has never stored a status; otherwise the last value written by
		// any instance, even after the service has stopped.
		PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;
		// This preference file name and the "STATUS" key must match those in setStatus, and differ
		// from the Radio75034 manager's.
		SharedPreferences settings = context.getSharedPreferences ("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager", MODE_PRIVATE);
		if (settings != null)
		{
			if (settings.contains("STATUS"))
			{
				// Only names written by setStatus parse; any other stored text makes valueOf throw
				// IllegalArgumentException.
				returnStatus = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return returnStatus;
	}
	
	static void setCurrentPlaylist (Playlist _playlist)
	{
		// Seeds the playlist that a later expand or save acts on.
		currentPlaylist = _playlist; 
	}
	
	/**
	 * Success sets SAVED and broadcasts PLAYLIST_SAVED with the filename; null playlist, null or
	 * empty filename, or an IOException set ERROR_SAVING and broadcast an error.
	 */
	private void savePlaylist (Playlist playlist, String filename)
	{
		boolean success = false;
		
		if (playlist != null && filename != null && !EMPTY.equals(filename))
		{
			// Repeated here because the expand path calls this method directly after EXPANDED, and
			// isSavingOrExpanding must see the save.
			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new PlaylistStore(playlist);
		
			if (playlistStore != null)
			{
				try 
				{
					playlistStore.save(this, filename);
					
					// Persisted before the broadcast, so receivers reading the status see SAVED.
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
					
					success = true;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}

		// Covers both rejected inputs and a thrown IOException.
		if (!success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
		}
	}
	
//	---------------------------------------------------------------------------
//  Envoi du statut actuel (en RAM et en persistant), afin que l'UI active
//  ou non ses boutons.
//	---------------------------------------------------------------------------
	private void setStatus (PlaylistStatus _status)
	{
		// commit() writes synchronously, so the status is stored before any broadcast that follows
		// a setStatus call.
		status = _status;
		SharedPreferences settings = getSharedPreferences ("com.mivorio.dev260045.app399342.Radio75035.PlaylistManager", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor actSharedPrefEditor = settings.edit(); 
			if (actSharedPrefEditor != null)
			{
				actSharedPrefEditor.putString("STATUS", _status.name());
				actSharedPrefEditor.commit(); 
			}
		}
	}
	
	/**
	 * EXTRA_STATUS comes from the status field, so callers store the specific failure first; null
	 * filename or id are left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// Notifier les services de l'erreur
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	
		sendBroadcast(intent);

	}
	
	/**
	 * Works from any context without a running service; the value stays at the last one written
	 * until the next setStatus.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus actStatus = readStatus(context);
		return (actStatus == PlaylistStatus.LOADING || actStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus actStatus = readStatus(context);
		return (actStatus == PlaylistStatus.SAVING || actStatus == PlaylistStatus.EXPANDING);
	}
	
//	---------------------------------------------------------------------------
//  Creation du service
//	---------------------------------------------------------------------------
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

//	---------------------------------------------------------------------------
//  Destruction du service
//	---------------------------------------------------------------------------
	@Override
	public void onDestroy() 
	{
		// S'il y a une opération en cours (hors sauvegarde), il faut l'annuler
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending()))
		{
			// The store is flagged directly through its state field, and only while it is running
			// or pending.
			playlistStore.state = CancelState.CANCELLED; 
		}
		// Playlist expander
		if (playlistExpander != null)
		{
			if (playlistExpander.isRunning() || playlistExpander.isPending()) 
			{
				playlistExpander.cancel();
			}
		}
		
		super.onDestroy();
	}

//	---------------------------------------------------------------------------
//  Demande d'annulation : traitée dès réception, sans attendre la file
//	---------------------------------------------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Handled on the main thread before queueing, so a load or expand already running on the
		// worker thread is flagged at once.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelRequested = true;
			if (playlistStore != null)
			{
				playlistStore.state = CancelState.CANCELLED;
			}
			if (playlistExpander != null)
			{
				playlistExpander.cancel();
			}
			// stopSelf() with no start id asks for the service to stop regardless of intents still
			// queued.
			stopSelf();
		}
		// The cancel intent is still queued by IntentService and ignored in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

//	---------------------------------------------------------------------------
//  Traitement des actions
//	---------------------------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// Rechercher les paramètres
	    if (intent != null) 
	    {
	        final String action = intent.getAction();
	        
	        // Action de chargement
	        if (ACTION_LOAD.equals(action)) 
	        {
	        	// Stored before the filename is validated, so isLoadingOrExpanding is true for the
	        	// whole request.
	        	setStatus(PlaylistStatus.LOADING);
	        	
	        	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILISECONDS_PER_DAY);
	        	
	        	if (filename != null && !EMPTY.equals(filename))
	        	{
		        	Playlist loadedPlaylist = loadPlaylist (filename, maxAgeMillis);
		        	
					// Cancellation outranks a result: the onStartCommand flag, this load's store,
					// or an earlier expander that was cancelled.
					if (cancelRequested || 
						(playlistStore != null && playlistStore.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					} 
					else if (loadedPlaylist != null)
					{
						if (loadedPlaylist != null)
						{
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting so receivers read the new playlist;
							// status remains FRESH.
							currentPlaylist = loadedPlaylist;
							intent2.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent2);
						}
					} 
					else 
					{
						Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is what loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						intent2.putExtra(EXTRA_STATUS, status.name());
						intent2.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(intent2);
					}
	        	} 
	        	else 
	        	{
	        		// A null or empty filename never reaches the store and ends as ERROR_LOADING.
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        		
	        		broadcastError(filename, null);
	        	}
	        } 
	        else if (ACTION_EXPAND.equals(action)) 
	        {
	        	setStatus(PlaylistStatus.EXPANDING);
	        	
	        	Playlist expandedPlaylist = null;
	        	
	        	// Read once so the expand works on one playlist even if setCurrentPlaylist runs
	        	// meanwhile.
	        	Playlist playlistToExpand = currentPlaylist;
	        	
	        	if (playlistToExpand != null)
	        	{
	        		String originalPlaylistId = playlistToExpand.getId();
	        	
		        	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        	String filename = intent.getStringExtra(EXTRA_FILENAME);
		        	// A null filename makes !EMPTY.equals(null) true, so the save is attempted and
		        	// then rejected by savePlaylist with ERROR_SAVING.
		        	boolean saveAfterExpanding = (!EMPTY.equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
		    		
		        	// Expand du playlist
		        	if (cancelRequested)
		        	{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		
			        	// Notifier de l'annulation
		        		broadcastError(null, playlistToExpand.getId());
		        		return;
						
					} 
		        	else if (playlistToExpand != null) 
					{
		        		Resources resources = getResources();
		        		
		        		if (resources != null)
		        		{
		        			// Creer un expander
		        			playlistExpander = new PlaylistExpander (playlistToExpand.getId(), playlistToExpand.getName());
		        			
		        			if (playlistExpander != null)
		        			{
		        				// Recuperation des ressources
		        				String[] files = resources.getStringArray(filesResId);
		        		    	String[] titles = resources.getStringArray(titlesResId);
		        		    	String[] descriptions = resources.getStringArray(descriptionsResId);
		        				String[] trackTypes = resources.getStringArray(trackTypesResId);
		        				
		        		    	// Expansion de la playlist
		        		    	expandedPlaylist = playlistExpander.setDescription(playlistToExpand.getDescription())
		        		    	                                   .setImageUrl(playlistToExpand.getImageUrl())
		        		    	                                   .setAuthor(playlistToExpand.getAuthor())
		        		    	                                   .setTracks(playlistToExpand.getTracks())
		        		    	                                   .addTracks(files, titles, descriptions, trackTypes)
		        		    	                                   .build(); 
		        			}
		        		}
		        	}
		        	
					// A cancelled expander discards its result, leaving the current playlist
					// unchanged.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, originalPlaylistId);
					} 
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null)
						{
							// Notifier les services de la réussite
			   		        Intent intent2 = new Intent();
			   		        intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
			   		        intent2.addCategory(Intent.CATEGORY_DEFAULT);
			   		        // Replaced before the broadcast, which carries the expanded playlist's
			   		        // id.
			   		        currentPlaylist = expandedPlaylist;
			   		        intent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
			   		        sendBroadcast(intent2);
						}
		
						// The save runs after EXPANDED is stored, so the final stored status is
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
		        	else 
		        	{
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        	
			        	// Notifier de l'impossibilité d'accéder à la ressource
		        		broadcastError(null, originalPlaylistId);
		        	}
		        } 
	        	else 
	        	{
	        		// Without a current playlist the error broadcast carries neither filename nor
	        		// id.
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        	
		        	// Notifier de l'impossibilité d'accéder à la ressource
	        		broadcastError(null, null);
	        	}
	        } 
	        else if (ACTION_SAVE.equals(action)) 
	        {
	        	// If the current playlist is null or the filename invalid, savePlaylist moves this
	        	// straight to ERROR_SAVING.
	        	setStatus(PlaylistStatus.SAVING);
	        	
	        	Playlist playlistToSave = currentPlaylist;
	        	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	
	        	savePlaylist(playlistToSave, filename);
	        }
	        else if (ACTION_CANCEL.equals(action)) 
	        {
	        	// Déjà traité dans onStartCommand
	        }
	    }
	}
}
