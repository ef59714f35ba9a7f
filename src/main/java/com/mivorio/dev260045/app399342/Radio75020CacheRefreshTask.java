/*
 * Brings Radio75020's cache records in line with storage and playback on a background thread, then
 * refreshes the list when something changed. doInBackground scans radio.playlist, marks rejected
 * cached records unavailable, requests downloads for queued downloadable non-asset tracks, and,
 * while the playback service is bound, syncs track statuses with the service. The returned Boolean
 * decides whether onPostExecute calls notifyDataSetChanged.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio75020CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute; both doInBackground and onPostExecute dereference it.
     */
    Radio75020 radio;
    
    protected final void onCancelled() {
        
    }
    
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean)result;
        // Nothing is refreshed after cancellation or when no record changed. The unboxing is safe
        // from null because doInBackground always returns a new Boolean.
        if (this.isCancelled() || !changed) {
        	// don't do anything
        }
        else {
        	final BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
	protected final Object doInBackground(Object[] params) {
    	boolean hasChanges = false;
        // Without a playlist or cache service the task reports no change.
        if (radio.playlist != null && radio.cacheService != null) {
            final boolean cachingAllowed = ExternalStorage.isReadable();
            final boolean downloadRestricted = ExternalStorage.isWritable();
            if (radio.audioService != null) {
            	// audio service is bound
                boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // If the service holds another playlist, AudioItem.empty() is compared instead,
                // and the isCurrentPlaylist checks below keep every track from being treated as
                // current.
                AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                for (int count = radio.playlist.size(), i = 0; i < count && !this.isCancelled(); ++i) {
                	AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getKey();
                        boolean isCurrentItem = item.equals(currentItem);
                        if (radio.cacheService.has(key)) {
                            CacheItem cacheItem = radio.cacheService.getItem(key);
                            // A cached flag is dropped when caching is off or isCached is false
                            // for this key.
                            if (cacheItem.isCached() && (!cachingAllowed || !radio.isCached(key))) {
                                radio.cacheService.setAvailable(key, false);
                                hasChanges = true;
                            }
                            final CacheState state = cacheItem.getStatus();
                            // downloadRestricted holds ExternalStorage.isWritable(), so queued
                            // tracks are acted on only when storage is writable.
                            if (downloadRestricted && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isAsset()) {
                                    // Starting a download does not set hasChanges, so by itself it
                                    // does not refresh the list.
                                    radio.cacheService.download(item.getKey(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // For example, a track left STREAMING after the service moved to
                                // another item is reset to STOPPED here.
                                radio.cacheService.setStatus(key, CacheState.STOPPED);
                                hasChanges = true;
                            }
                        }
                        // hasChanges is set whenever the current track is playing or paused, even
                        // if the status already matched, so such runs always refresh the list. A
                        // stopped current track keeps its record.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(key, CacheState.STREAMING);
                                    hasChanges = true;
                                }
                                else {
                                    radio.cacheService.setStatus(key, CacheState.PLAYING);
                                    hasChanges = true;
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(key, CacheState.PAUSED);
                                hasChanges = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the playback service only the availability check runs.
                for (int size = radio.playlist.size(), j = 0; j < size && !this.isCancelled(); ++j) {
                	AudioItem item = radio.playlist.getItem(j);
                    if (item != null) {
                        final String key = item.getKey();
                        if (radio.cacheService.has(key) && radio.cacheService.getItem(key).isCached() && (!cachingAllowed || !radio.isCached(key))) {
                            radio.cacheService.setAvailable(key, false);
                            hasChanges = true;
                        }
                    }
                }
            }
        }
        return new Boolean(hasChanges);
	}
}
