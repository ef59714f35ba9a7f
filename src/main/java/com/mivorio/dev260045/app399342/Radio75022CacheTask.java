/*
 * Checks each playlist entry against the cache service and the audio service on a background
 * thread. It corrects cache availability and play status, then asks the list adapter to redraw if
 * anything changed. doInBackground reads everything through the radio field, so that field must be
 * set before execute. onPostExecute runs on the UI thread and redraws only when the task was not
 * cancelled and reported a change. When there is no audio service, only the availability check
 * runs.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task to check playlist items display status in background.
 */
final class Radio75022CacheTask extends AsyncTask<Object, Integer, Boolean> {

	/** Activity whose playlist rows are checked. */
	Radio75022 radio;

	/**
	 * Leaves radio null; the caller must assign it before executing the task, or doInBackground
	 * fails on its first dereference.
	 */
	Radio75022CacheTask() {
	}

	/** Do a check on separate thread. */
	@Override
	protected final Boolean doInBackground(Object[] params) {
		// Becomes true on any setAvailable or setStatus call, and is returned to onPostExecute.
		boolean update = false;
		// With no playlist or no cache service, the task does nothing and returns false.
		if(this.radio.playlist != null && this.radio.audioCacheService != null) {
			boolean check = ExternalStorage.isReadable();
			boolean cache = ExternalStorage.isWritable();
			if(this.radio.audioService != null) {
				// activeItem is the service's current item only when the shown playlist matches
				// the service's playlist; otherwise it is AudioItem.empty(), so current stays
				// false.
				boolean pl = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
				AudioItem activeItem = pl ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.radio.playlist.size();
				// The loop stops as soon as the task is cancelled, keeping only the changes made
				// up to then.
				for(int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if(item != null) {
						String id = item.getKey();
						boolean current = item.equals(activeItem);
						if(this.radio.audioCacheService.has(id)) {
							CacheItem localInfo = this.radio.audioCacheService.getItem(id);
							// An entry marked cached is kept available only when storage is
							// readable and radio.isCached confirms it; otherwise it is marked
							// unavailable.
							if(localInfo.isCached()) {
								boolean remove = false;
								if(check && this.radio.isCached(id)) {
									remove = true;
								}

								if(!remove) {
									this.radio.audioCacheService.setAvailable(id, false);
									update = true;
								}
							}

							CacheState status = localInfo.getStatus();
							// A queued entry starts a download only when storage is writable and
							// the item is downloadable and not an asset.
							if(cache && status == CacheState.QUEUED) {
								if(item.isDownloadable() && !item.isAsset()) {
									this.radio.audioCacheService.download(item.getKey(), false, false);
								}
							} else if((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!pl || !current)) {
								this.radio.audioCacheService.setStatus(id, CacheState.STOPPED);
								update = true;
							}
						}

						// The current item's status then follows the service: streaming gives
						// STREAMING, otherwise playing gives PLAYING, and paused gives PAUSED. In
						// any other state the status is left as it is.
						if(pl && current) {
							if(this.radio.audioService.isPlaying()) {
								if(this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(id, CacheState.STREAMING);
									update = true;
								} else {
									this.radio.audioCacheService.setStatus(id, CacheState.PLAYING);
									update = true;
								}
							} else if(this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setStatus(id, CacheState.PAUSED);
								update = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, no play status is touched; only the cached-file check
				// from above is repeated.
				int count = this.radio.playlist.size();
				for(int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if(item != null) {
						String id = item.getKey();
						if(this.radio.audioCacheService.has(id)) {
							CacheItem localInfo = this.radio.audioCacheService.getItem(id);
							if(localInfo.isCached()) {
								boolean remove = false;
								if(check && this.radio.isCached(id)) {
									remove = true;
								}

								if(!remove) {
									this.radio.audioCacheService.setAvailable(id, false);
									update = true;
								}
							}
						}
					}
				}
			}
		} else if(this.radio.playlist != null || this.radio.audioCacheService != null);

		return update;
	}

	/** On cancel handler. */
	@Override
	protected final void onCancelled() {}

	/** Table is changed, redraw rows. */
	@Override
	protected final void onPostExecute(Boolean result) {
		if(!this.isCancelled()) {
			if(result) {
				// A null adapter skips the redraw, even though the cache changes have already been
				// made.
				BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
