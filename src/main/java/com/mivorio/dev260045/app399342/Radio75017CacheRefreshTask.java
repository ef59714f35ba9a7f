/*
 * Brings the cache states of Radio75017's playlist tracks back in line with external storage and
 * with what the audio service plays, off the main thread. doInBackground walks every track once,
 * changes statuses through audioCacheService and returns whether it changed anything.
 * onPostExecute then redraws the list through its adapter. With no audio service bound, only the
 * saved-file check runs. Cancelling stops the walk between tracks and skips the redraw.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio75017CacheRefreshTask extends AsyncTask {

	/**
	 * Must be set before execute, since doInBackground reads it without a null check.
	 */
	Radio75017 radio;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// Set by every status or availability write, even one that writes the state already held,
		// so the list may redraw with nothing visibly changed.
		boolean cacheChanged = false;
		
		if (radio.playlist != null && radio.audioCacheService != null) {
            // Read once per run: a file counts as saved only while storage is readable, and queued
            // downloads start only while it is writable.
            final boolean allowSave = ExternalStorage.isReadable();
            final boolean allowDownload = ExternalStorage.isWritable();

            if (radio.audioService != null) {
                // True only when the service plays this same station's playlist; otherwise no
                // track here may stay marked as playing.
                final boolean togglePlay = radio.playlist.matches(radio.audioService.getPlaylist());
                final AudioItem activeItem = togglePlay ? radio.audioService.getCurrentItem() : AudioItem.empty();

                final int count = radio.playlist.size();
                for (int trackIndex = 0; trackIndex < count && !isCancelled(); trackIndex++) {
                    final AudioItem item = radio.playlist.getItem(trackIndex);
                    if (item == null)
                        continue;

                    final String itemKey = item.getKey();
                    final boolean isActiveItem = item.equals(activeItem);

                    // Fix inconsistencies in playlist state
                    if (radio.audioCacheService.has(itemKey)) {
                        final CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);

                        // Check saved bookmarks to find items that are not already
                        // marked as saved
                        if (cacheItem.isCached()
                                && !(allowSave && radio.isCached(itemKey))) {
                            // A file marked cached keeps that mark only if storage is readable and
                            // the activity also finds it cached; e.g. with storage unreadable,
                            // every cached track loses its mark.
                            radio.audioCacheService.setAvailable(itemKey, false);
                            cacheChanged = true;
                        }

                        CacheState cacheState = cacheItem.getStatus();
                        if (allowDownload && cacheState == CacheState.QUEUED) {
                            // Queued items should be downloaded if downloads are allowed
                            if (item.isDownloadable()) {
                                if (!item.getType().isResolved()) {
                                    // If the URL has not been resolved, it must be done
                                    // again before anything can happen
                                    radio.audioCacheService.download(item.getKey(), false, false);
                                }
                            }
                        } else if (cacheState == CacheState.PLAYING
                                || cacheState == CacheState.STREAMING) {
                            // Check for items which are playing when they should not be
                            if (!togglePlay || !isActiveItem) {
                                // Any PLAYING or STREAMING track other than the service's current
                                // one, or every such track when another playlist plays, is reset
                                // to STOPPED.
                                radio.audioCacheService.setStatus(itemKey,
                                        CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }
                    }

                    // The current track should only show as playing if it is
                    // actually playing
                    if (togglePlay && isActiveItem) {
                        // Runs after the checks above, so it decides the active track's final
                        // status: a network stream that is playing becomes STREAMING, and a track
                        // neither playing nor paused keeps its status.
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(itemKey,
                                        CacheState.STREAMING);
                                cacheChanged = true;
                            } else {
                                radio.audioCacheService.setStatus(itemKey,
                                        CacheState.PLAYING);
                                cacheChanged = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                            cacheChanged = true;
                        }
                    }
                }
            } else {
                // With no audio service, no track's playing state can be judged, so only the
                // cached marks are corrected.
                final int count = radio.playlist.size();
                for (int trackIndex = 0; trackIndex < count && !isCancelled(); trackIndex++) {
                    final AudioItem item = radio.playlist.getItem(trackIndex);
                    if (item == null)
                        continue;

                    // Fix inconsistencies in playlist state
                    final String itemKey = item.getKey();
                    if (radio.audioCacheService.has(itemKey)) {
                        final CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);

                        // Check saved bookmarks to find items that are not already
                        // marked as saved
                        if (cacheItem.isCached()
                                && !(allowSave && radio.isCached(itemKey))) {
                            radio.audioCacheService.setAvailable(itemKey, false);
                            cacheChanged = true;
                        }
                    }
                }
            }
        }
        
		return new Boolean(cacheChanged);
	}
	
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
    	boolean updated = ((Boolean)result).booleanValue();
    	// A cancelled run, or one that changed nothing, leaves the list as drawn; with no adapter
    	// set, nothing is refreshed.
    	if (!isCancelled() && updated) {
    		BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
    		if (adapter != null) {
    			adapter.notifyDataSetChanged();
    		}
    	}
    }
}
