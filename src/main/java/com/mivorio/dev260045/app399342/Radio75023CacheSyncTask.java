package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Brings the cache states of the playlist items in line with the cached files and the playback service. */
/* package */ final class Radio75023CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

	Radio75023 radio;

	/**
	 * Runs off the main thread and returns true only when at least one cached flag or state was
	 * written, so the list is redrawn only then.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean changed = false;
		// Without a playlist or a bound cache service there is nothing to compare, so the task
		// reports no change.
		if (radio.playlist == null || radio.cacheService == null) {
			return changed;
		}
		final boolean streamingAllowed = ExternalStorage.isReadable();
		final boolean cachingAllowed = ExternalStorage.isWritable();
		// The service's current item only counts when the service plays this playlist; otherwise an empty AudioItem is used
		boolean serviceHasPlaylist;
		if (radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			serviceHasPlaylist = radio.playlist.matches(servicePlaylist);
			AudioItem currentTrack = serviceHasPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

			final int count = radio.playlist.size();
			for (int i = 0; i < count; i++) {
				if (isCancelled()) {
					break;
				}
				final AudioItem item = radio.playlist.getItem(i);
				if (item == null) continue;
				final String key = item.getKey();
				final boolean isCurrent = item.equals(currentTrack);
				if (radio.cacheService.has(key)) {
					final CacheItem cacheItem = radio.cacheService.getItem(key);
					if (cacheItem.isCached()) {
						// A cached flag survives only while streaming is allowed and the file
						// still checks as valid. Failing either clears it.
						final boolean allowed = streamingAllowed && radio.isCachedFileValid(key);
						if (!allowed) {
							radio.cacheService.setAvailable(key, false);
							changed = true;
						}
					}
					final CacheState state = cacheItem.getStatus();
					// Queued items get cached when caching is allowed
					if (cachingAllowed && state == CacheState.QUEUED) {
						// Caching is not started when the file already exists on disk, so a queued
						// item is not fetched twice.
						if (item.isDownloadable() && !radio.isCachedFileValid(key)) {
							radio.cacheService.download(item.getKey(), false, false);
						}
					// Tracks that are not the current one are reset to Stopped
					} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
							&& (!serviceHasPlaylist || !isCurrent)) {
						// Reached for an item that is not the service's current track, or for any
						// item when the service plays another playlist.
						radio.cacheService.setStatus(key, CacheState.STOPPED);
						changed = true;
					}
				}
				// Always sync the current track's state from the service, regardless of cache state
				if (serviceHasPlaylist && isCurrent) {
					// A current item that is neither playing nor paused keeps whatever state it
					// had.
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.cacheService.setStatus(key, CacheState.STREAMING);
							changed = true;
						} else {
							radio.cacheService.setStatus(key, CacheState.PLAYING);
							changed = true;
						}
					} else if (radio.audioService.isPaused()) {
						radio.cacheService.setStatus(key, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		} else {
			// With no playback service, only cached flags are checked and states are left
			// untouched.
			final int count = radio.playlist.size();
			for (int i = 0; i < count; i++) {
				if (isCancelled()) {
					break;
				}
				final AudioItem item = radio.playlist.getItem(i);
				if (item == null) continue;
				final String key = item.getKey();
				if (radio.cacheService.has(key) && radio.cacheService.getItem(key).isCached()) {
					final boolean allowed = streamingAllowed && radio.isCachedFileValid(key);
					if (!allowed) {
						radio.cacheService.setAvailable(key, false);
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A cancelled task or an unchanged playlist skips the redraw.
		if (!isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// no-op
	}
}
