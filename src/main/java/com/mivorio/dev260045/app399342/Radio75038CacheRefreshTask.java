/*
 * Rechecks each playlist entry's cache record on a background thread and reports whether any
 * record changed, so the list adapter is refreshed only then. With a player service it also starts
 * queued downloads and syncs statuses with the service's current item; without one it only
 * rechecks availability.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes cache status flags on a background thread.
 */
final class Radio75038CacheRefreshTask extends AsyncTask {
	/**
	 * Must be set before the task runs, since doInBackground reads it without a null check.
	 */
	Radio75038 radio;

	protected final Object doInBackground(Object... params) {
		boolean changed = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			// Readable storage is needed to keep an entry cached; writable storage is needed to
			// start queued downloads.
			boolean keepCache = ExternalStorage.isReadable();
			boolean downloadCache = ExternalStorage.isWritable();
			AudioItem currentItem;
			boolean currentFound;
			if (radio.audioService != null) {
				currentFound = radio.playlist.matches(radio.audioService.getPlaylist());
				// currentFound gates every later use of isActive, so no entry is treated as active
				// when the service holds another playlist.
				currentItem = (currentFound) ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = radio.playlist.size();
				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String key = item.getKey();
						boolean isActive = item.equals(currentItem);
						if (radio.audioCacheService.has(key)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(key);
							// An entry marked cached loses availability unless storage is readable
							// and radio.isCached confirms the key.
							if (cacheItem.isCached() && !(keepCache && radio.isCached(key))) {
								radio.audioCacheService.setAvailable(key, false);
								changed = true;
							}
							// A PLAYING or STREAMING record on anything but the service's current
							// item is reset to STOPPED; the current item's status is then set from
							// the service below.
							CacheState state = cacheItem.getStatus();
							if (downloadCache && state == CacheState.QUEUED) {
								if (item.isDownloadable()) {
									if (!item.getType().isResolved()) {
										radio.audioCacheService.download(item.getKey(), false, false);
									}
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentFound || !isActive)) {
								radio.audioCacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}
						if (currentFound && isActive) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				int count = radio.playlist.size();
				for (int i = 0; i < count && !isCancelled(); ++i) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String key = item.getKey();
						if (radio.audioCacheService.has(key)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(key);
							if (cacheItem.isCached() && !(keepCache && radio.isCached(key))) {
								radio.audioCacheService.setAvailable(key, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		// Download requests do not set changed; only setAvailable and setStatus calls do.
		return new Boolean(changed);
	}

	protected final void onCancelled() {
		// Nothing to do.
	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
