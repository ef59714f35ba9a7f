/*
 * Reconciles the cache entry of each item in the radio's playlist with what external storage and
 * the playback service report, working on a background thread. doInBackground walks the playlist
 * once. A cached entry is marked unavailable when storage is unreadable or isTrackCached rejects
 * its url, and queued items are handed to the download when storage is writable. Play states are
 * then aligned with the service's current item. The returned flag says whether any entry changed,
 * and onPostExecute, on the UI thread, uses it to redraw the list.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio75030CacheTask extends AsyncTask<Void, String, Boolean> {
  /**
   * Read in both callbacks without a null check, so it must be assigned before execute is called.
   */
  Radio75030 radio;

  @Override
  protected final Boolean doInBackground(Void... params) {
    boolean refreshCacheStatus = false;
    // With no playlist or no cache service there is nothing to reconcile, so the task returns
    // false and the list is not redrawn.
    if ((radio.playlist != null) && (radio.audioCacheService != null)) {
      final boolean stopItems = ExternalStorage.isReadable();
      final boolean reDownloadItems = ExternalStorage.isWritable();
      if (radio.audioService != null) {
        // The service's current item only counts when the service holds this same playlist;
        // otherwise currItem is the empty item and no entry is treated as current.
        final boolean partOfPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
        AudioItem currItem = partOfPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = radio.playlist.size();
        AudioItem item;
        // isCancelled is checked before each item so a cancel ends the walk early; onPostExecute
        // then skips the redraw.
        for (int i = 0; ((i < count) && (!isCancelled())); i++) {
          item = radio.playlist.getItem(i);
          if (item != null) {
            String url = item.getUri();
            boolean isCurrentItem = item.equals(currItem);
            if (radio.audioCacheService.has(url)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(url);
              // Example: storage readable and isTrackCached true keeps the entry available;
              // storage unreadable marks every cached entry unavailable, whatever isTrackCached
              // would answer.
              if (cacheItem.isCached() &&
                  !(stopItems && radio.isTrackCached(url))) {
                radio.audioCacheService.setAvailable(url, false);
                refreshCacheStatus = true;
              }
              CacheState cacheState = cacheItem.getStatus();
              // A QUEUED entry is only passed to download when its item is downloadable and not an
              // asset. A PLAYING or STREAMING entry that is not the service's current item drops
              // to STOPPED.
              if (reDownloadItems && (cacheState == CacheState.QUEUED)) {
                if (item.isDownloadable() && !item.isAsset()) {
                  radio.audioCacheService.download(item.getUri(), false, false);
                }
              } else if (((cacheState == CacheState.PLAYING) ||
                  (cacheState == CacheState.STREAMING)) &&
                  (!partOfPlaylist || !isCurrentItem)) {
                radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                refreshCacheStatus = true;
              }
            }
            // The current item's state is rewritten from the service on each run: STREAMING or
            // PLAYING while playing, PAUSED when paused, and left unchanged otherwise.
            if (partOfPlaylist && isCurrentItem) {
              if (radio.audioService.isPlaying()) {
                if (radio.audioService.isStreaming()) {
                  radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                  refreshCacheStatus = true;
                } else {
                  radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                  refreshCacheStatus = true;
                }
              } else {
                if (radio.audioService.isPaused()) {
                  radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                  refreshCacheStatus = true;
                }//paused
              }
            }
          }
        }
      } else {
        // Without a playback service only availability is checked; no play state is changed.
        int count = radio.playlist.size();
        AudioItem item;
        for (int i = 0; ((i < count) && (!isCancelled())); i++) {
          item = radio.playlist.getItem(i);
          if (item != null) {
            String url = item.getUri();
            if (radio.audioCacheService.has(url)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(url);
              if (cacheItem.isCached() &&
                  !(stopItems && radio.isTrackCached(url))) {
                radio.audioCacheService.setAvailable(url, false);
                refreshCacheStatus = true;
              }
            }
          }
        }
      }
    }
    return new Boolean(refreshCacheStatus);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Boolean refreshCacheStatus) {
    // A cancelled task or an unchanged result leaves the list alone, and a missing adapter is
    // skipped.
    if (!isCancelled() && refreshCacheStatus) {
      BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
