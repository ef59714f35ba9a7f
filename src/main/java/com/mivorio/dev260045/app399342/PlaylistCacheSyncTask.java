package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Brings the cache states of the playlist items in line with the cached files and the playback service. */
/* package */ final class PlaylistCacheSyncTask extends AsyncTask<Void, Void, Boolean> {

	Radio75024 radio;

	/**
	 * Runs off the main thread and returns true only if a cached flag or state was written, which
	 * gates the redraw.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean changed = false;
		// Without a playlist or a bound cache service nothing can be compared, so no change is
		// reported.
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
						// The cached flag is cleared unless streaming is allowed and the cached
						// file still checks as valid.
						final boolean allowed = streamingAllowed && radio.isCached(key);
						if (!allowed) {
							radio.cacheService.setAvailable(key, false);
							changed = true;
						}
					}
					final CacheState state = cacheItem.getStatus();
					// Queued items get cached when caching is allowed
					if (cachingAllowed && state == CacheState.QUEUED) {
						// A file already on disk means no new caching is started for that queued
						// item.
						if (item.isDownloadable() && !radio.isCached(key)) {
							radio.cacheService.download(item.getKey(), false, false);
						}
					// Tracks that are not the current one are reset to Stopped
					} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
							&& (!serviceHasPlaylist || !isCurrent)) {
						// Applies to items other than the service's current track, or to all items
						// when the service plays another playlist.
						radio.cacheService.setStatus(key, CacheState.STOPPED);
						changed = true;
					}
				}
				// Always sync the current track's state from the service, regardless of cache state
				if (serviceHasPlaylist && isCurrent) {
					// A current item neither playing nor paused keeps its previous state.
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
			// With no playback service, cached flags are checked but states stay as they are.
			final int count = radio.playlist.size();
			for (int i = 0; i < count; i++) {
				if (isCancelled()) {
					break;
				}
				final AudioItem item = radio.playlist.getItem(i);
				if (item == null) continue;
				final String key = item.getKey();
				if (radio.cacheService.has(key) && radio.cacheService.getItem(key).isCached()) {
					final boolean allowed = streamingAllowed && radio.isCached(key);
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
