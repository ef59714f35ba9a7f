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
	 * The radio field must be set before execute(), or doInBackground throws.
	 */
	Radio75022CacheTask() {
	}

	/** Do a check on separate thread. */
	@Override
	protected final Boolean doInBackground(Object[] p) {
		// Stays false when the playlist or cache service is null, so no redraw follows.
		boolean update = false;
		if(this.radio.playlist != null && this.radio.cacheService != null) {
			// Storage state is sampled once per run, not per item.
			boolean check = Storage.isAvailable();
			boolean cache = Storage.isWritable();
			if(this.radio.audioService != null) {
				boolean pl = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
				// Only the service's own playlist can have a current item. Otherwise nothing
				// matches as current.
				AudioItem activeItem = pl ? this.radio.audioService.getCurrentItem() : AudioItem.none();
				int count = this.radio.playlist.size();
				// Stops early once the task is cancelled, returning whatever has changed so far.
				for(int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if(item != null) {
						String id = item.getId();
						boolean current = item.isSameAs(activeItem);
						if(this.radio.cacheService.contains(id)) {
							CacheItem localInfo = this.radio.cacheService.get(id);
							if(localInfo.isCached()) {
								boolean remove = false;
								// The cached flag is cleared unless storage is available and this
								// check returns true.
								if(check && Radio75022.access$3200(this.radio, id)) {
									remove = true;
								}

								if(!remove) {
									this.radio.cacheService.setCached(id, false);
									update = true;
								}
							}

							ItemStatus status = localInfo.getStatus();
							// Queued items are re-enqueued only when storage is writable and the
							// item is downloadable and remote.
							if(cache && status == ItemStatus.QUEUED) {
								if(item.isDownloadable() && !item.getLocation().isLocal()) {
									this.radio.cacheService.enqueue(item.getId(), false, false);
								}
							} else if((status == ItemStatus.PLAYING || status == ItemStatus.STREAMING) && (!pl || !current)) {
								this.radio.cacheService.setStatus(id, ItemStatus.STOPPED);
								update = true;
							}
						}

						// The current item's status is then taken from the audio service. A
						// stopped service leaves it unchanged.
						if(pl && current) {
							if(this.radio.audioService.isPlaying()) {
								if(this.radio.audioService.isStreaming()) {
									this.radio.cacheService.setStatus(id, ItemStatus.STREAMING);
									update = true;
								} else {
									this.radio.cacheService.setStatus(id, ItemStatus.PLAYING);
									update = true;
								}
							} else if(this.radio.audioService.isPaused()) {
								this.radio.cacheService.setStatus(id, ItemStatus.PAUSED);
								update = true;
							}
						}
					}
				}
			} else {
				// Without an audio service only the cached flag is reconciled. Statuses are left
				// as they are.
				int count = this.radio.playlist.size();
				for(int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioItem item = this.radio.playlist.getItem(i);
					if(item != null) {
						String id = item.getId();
						if(this.radio.cacheService.contains(id)) {
							CacheItem localInfo = this.radio.cacheService.get(id);
							if(localInfo.isCached()) {
								boolean remove = false;
								if(check && Radio75022.access$3200(this.radio, id)) {
									remove = true;
								}

								if(!remove) {
									this.radio.cacheService.setCached(id, false);
									update = true;
								}
							}
						}
					}
				}
			}
		} else if(this.radio.playlist != null || this.radio.cacheService != null);

		return update;
	}

	/** On cancel handler. */
	@Override
	protected final void onCancelled() {}

	/** Table is changed, redraw rows. */
	@Override
	protected final void onPostExecute(Boolean result) {
		// Runs on the UI thread, and redraws only when something changed and the task was not
		// cancelled.
		if(!this.isCancelled()) {
			if(result) {
				BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
