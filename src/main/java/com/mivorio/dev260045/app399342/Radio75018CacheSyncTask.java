/*
 * Brings the cache service's per-track records in line with external storage and the playback
 * service on a background thread, then refreshes the list if anything changed. doInBackground
 * walks radio.playlist, clears cached flags that no longer hold, requests downloads for queued
 * tracks whose type is unresolved, and, when the playback service is bound, sets track statuses to
 * match what the service is really playing. Its Boolean result tells onPostExecute, on the UI
 * thread, whether to call notifyDataSetChanged.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio75018CacheSyncTask extends AsyncTask {

	/**
	 * Must be set before execute; both doInBackground and onPostExecute dereference it and would
	 * throw NullPointerException otherwise.
	 */
	Radio75018 radio;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean cacheChanged = false;
		
		// With no playlist or no cache service nothing is checked, false is returned and the list
		// is not refreshed.
		if (radio.playlist != null && radio.audioCacheService != null) {
            final boolean allowSave = ExternalStorage.isReadable();
            final boolean allowDownload = ExternalStorage.isWritable();

            if (radio.audioService != null) {
                // togglePlay is true only when the service holds this activity's playlist. When it
                // is false, AudioItem.empty() is compared instead, and the togglePlay checks below
                // keep any track from being treated as active.
                final boolean togglePlay = radio.playlist.matches(radio.audioService.getPlaylist());
                final AudioItem activeItem = togglePlay ? radio.audioService.getCurrentItem() : AudioItem.empty();

                final int count = radio.playlist.size();
                // isCancelled is checked before each track, so a cancel stops the scan between
                // tracks; records already changed stay changed.
                for (int trackIndex = 0; trackIndex < count && !isCancelled(); trackIndex++) {
                    final AudioItem item = radio.playlist.getItem(trackIndex);
                    if (item == null)
                        continue;

                    final String itemKey = item.getKey();
                    final boolean isActiveItem = item.equals(activeItem);

                    // Fix inconsistencies in playlist state
                    boolean itemResolved = false;
                    if (radio.audioCacheService.has(itemKey)) {
                        final CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);

                        // Check saved bookmarks to find items that are not already
                        // marked as saved
                        if (cacheItem.isCached()
                                && !(allowSave && radio.isCached(itemKey))) {
                            // A cached record is marked unavailable when
                            // ExternalStorage.isReadable() is false or radio.isCached rejects the
                            // key. For example, readable storage with isCached true leaves the
                            // record alone.
                            radio.audioCacheService.setAvailable(itemKey, false);
                            cacheChanged = true;
                        }

                        CacheState cacheState = cacheItem.getStatus();
                        // allowDownload holds ExternalStorage.isWritable(), so queued tracks are
                        // acted on only when storage is writable. On unwritable storage a QUEUED
                        // track falls to the else-if, which does not match it.
                        if (allowDownload && cacheState == CacheState.QUEUED) {
                            // Queued items should be downloaded if downloads are allowed
                            if (item.isDownloadable()) {
                                itemResolved = item.getType().isResolved();
                                // download is requested only for downloadable tracks whose type is
                                // not yet resolved. This does not set cacheChanged, so by itself
                                // it does not refresh the list.
                                if (!itemResolved) {
                                    // If the URL has not been resolved, it must be done
                                    // again before anything can happen
                                    radio.audioCacheService.download(item.getKey(), false, false);
                                }
                            }
                        } else if (cacheState == CacheState.PLAYING
                                || cacheState == CacheState.STREAMING) {
                            // Check for items which are playing when they should not be
                            if (!togglePlay || !isActiveItem) {
                                // A PLAYING or STREAMING record is reset to STOPPED unless it is
                                // the service's current item on this playlist.
                                radio.audioCacheService.setStatus(itemKey,
                                        CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }
                    }

                    // The current track should only show as playing if it is
                    // actually playing
                    if (togglePlay && isActiveItem) {
                        // The active track's status comes from the service. Streaming takes
                        // precedence over playing, and paused is checked only when not playing.
                        // cacheChanged is set even if the status already matched, so every run
                        // with a playing or paused active track refreshes the list. A stopped
                        // active track keeps its record.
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
                // Without a playback service only the cached-flag check runs; statuses and
                // downloads are left untouched.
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
    	// A cancelled task never touches the adapter, even if it already changed records.
    	if (!isCancelled() && updated) {
    		BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
    		if (adapter != null) {
    			adapter.notifyDataSetChanged();
    		}
    	}
    }
}
