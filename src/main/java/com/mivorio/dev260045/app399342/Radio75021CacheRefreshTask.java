/*
 * Reconciles Radio75021's cache records with storage and the playback service off the UI thread,
 * then refreshes the list if anything changed. doInBackground walks radio.playlist, clears cached
 * flags that no longer hold, requests downloads for queued downloadable non-asset tracks, and,
 * while the playback service is bound, makes track statuses match the service. onPostExecute reads
 * the returned Boolean and calls notifyDataSetChanged only when it is true.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio75021CacheRefreshTask extends AsyncTask {
    /**
     * Must be set before execute, since both background and UI-thread methods dereference it.
     */
    Radio75021 radio;
    
    protected final void onCancelled() {
        
    }
    
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean)result;
        // A cancelled run or one with no changes leaves the adapter alone. The Boolean is never
        // null because doInBackground always boxes its flag.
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
    
    protected final Object doInBackground(final Object[] params) {
    	boolean hasChanges = false;
        // Missing playlist or cache service means no work and a false result.
        if (radio.playlist != null && radio.audioCacheService != null) {
            final boolean cachingAllowed = ExternalStorage.isReadable();
            final boolean downloadRestricted = ExternalStorage.isWritable();
            if (radio.audioService != null) {
            	// audio service is bound
                boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // When the service holds a different playlist, AudioItem.empty() is compared
                // instead, and isCurrentPlaylist keeps every track from counting as current.
                AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                // Cancellation is checked before each track; records already updated stay updated.
                for (int count = radio.playlist.size(), i = 0; i < count && !this.isCancelled(); ++i) {
                	AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getKey();
                        boolean isCurrentItem = item.equals(currentItem);
                        if (radio.audioCacheService.has(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // The cached flag is dropped when caching is off or isCached fails
                            // for the key.
                            if (cacheItem.isCached() && (!cachingAllowed || !radio.isCached(key))) {
                                radio.audioCacheService.setAvailable(key, false);
                                hasChanges = true;
                            }
                            final CacheState state = cacheItem.getStatus();
                            // downloadRestricted holds ExternalStorage.isWritable(), so downloads
                            // start only when storage is writable.
                            if (downloadRestricted && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isAsset()) {
                                    // Requesting a download leaves hasChanges untouched, so it
                                    // does not by itself refresh the list.
                                    radio.audioCacheService.download(item.getKey(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // A playing or streaming record that is not the service's current
                                // item here is set back to STOPPED.
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                hasChanges = true;
                            }
                        }
                        // Every run where the current track is playing or paused sets hasChanges,
                        // even when the status was already right, so the list refreshes each time.
                        // If the track is neither, its record is left as is.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    hasChanges = true;
                                }
                                else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    hasChanges = true;
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                hasChanges = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no playback service only availability is checked; statuses and downloads
                // stay as they are.
                for (int size = radio.playlist.size(), j = 0; j < size && !this.isCancelled(); ++j) {
                	AudioItem item = radio.playlist.getItem(j);
                    if (item != null) {
                        final String key = item.getKey();
                        // The && chain reaches getItem only for keys the cache service holds.
                        if (radio.audioCacheService.has(key) && radio.audioCacheService.getItem(key).isCached() && (!cachingAllowed || !radio.isCached(key))) {
                            radio.audioCacheService.setAvailable(key, false);
                            hasChanges = true;
                        }
                    }
                }
            }
        }
        return new Boolean(hasChanges);
	}
}
