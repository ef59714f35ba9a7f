/*
 * Reconciles each playlist entry's cache record with external storage and the audio player in the
 * background, then refreshes the list on the UI thread if anything changed. For each entry it
 * clears availability when the cached file cannot be confirmed, starts downloads for queued
 * non-live entries on writable storage, resets stale PLAYING or STREAMING statuses, and copies the
 * player's playing, streaming or paused state onto the current entry. The file check goes through
 * the static Radio75028.isCachedFile. The radio field has to be set before the task is executed.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class Radio75028CacheRefreshTask extends AsyncTask {
  /**
   * Assigned by the creator before execute; the task reads its playlist, services and adapter, and
   * keeps no state of its own beyond it.
   */
  Radio75028 radio;

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed = false;
    if ((radio.playlist != null) && (radio.audioCacheService != null)) {
      // An unreadable storage leaves fileKept false, so every cached entry loses its available
      // flag.
      boolean keepLocal = ExternalStorage.isReadable();
      boolean autoDownload = ExternalStorage.isWritable();
      if (radio.audioService != null) {
        boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
        // Entries count as current only when both lists match; otherwise an empty item is compared
        // instead of the player's item.
        AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = radio.playlist.size();
        // Checking isCancelled per entry lets a cancelled task stop early and still return
        // whatever change flag it has reached.
        for (int i = 0; (i < count) && (!isCancelled()); i++) {
          AudioItem item = radio.playlist.getItem(i);
          if (item != null) {
            String itemId = item.getKey();
            boolean isCurrent = item.equals(currentItem);
            if (radio.audioCacheService.has(itemId)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
              if (cacheItem.isCached()) {
                boolean fileKept = false;
                if (keepLocal) {
                  fileKept = Radio75028.isCachedFile(radio, itemId);
                }
                if (!fileKept) {
                  radio.audioCacheService.setAvailable(itemId, false);
                  changed = true;
                }
              }
              CacheState state = cacheItem.getStatus();
              // The else branch needs writable storage and a QUEUED status. For instance, writable
              // plus QUEUED calls download with both flags false, while read-only plus QUEUED
              // falls into the first branch and does nothing there.
              if ((!autoDownload) || (state != CacheState.QUEUED)) {
                if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                  // Any entry marked PLAYING or STREAMING that is not the player's current item,
                  // including every entry when the playlists differ, is set to STOPPED.
                  boolean notCurrent = (!samePlaylist) || (!isCurrent);
                  if (notCurrent) {
                    radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                    changed = true;
                  }
                }
              } else {
                boolean cacheable = item.isDownloadable();
                // Live streams are skipped regardless of the downloadable flag.
                if ((cacheable) && (!item.getType().isLiveStream())) {
                  radio.audioCacheService.download(item.getKey(), false, false);
                }
              }
            }
            boolean playingItem = false;
            if (samePlaylist) {
              playingItem = isCurrent;
            }
            // This block is outside the has check, so the player's current entry gets a status
            // written even without an existing cache record.
            if (playingItem) {
              boolean playing = radio.audioService.isPlaying();
              CacheState playbackState;
              if (playing) {
            	boolean streaming = radio.audioService.isStreaming();
                if (streaming) {
                  playbackState = CacheState.STREAMING;
                  radio.audioCacheService.setStatus(itemId, playbackState);
                  changed = true;
                } else {
                  playbackState = CacheState.PLAYING;
                  radio.audioCacheService.setStatus(itemId, playbackState);
                  changed = true;
                }
              } else {
                // A player that is neither playing nor paused causes no write here, so the entry's
                // status is left unchanged.
                boolean paused = radio.audioService.isPaused();
                if (paused) {
                  playbackState = CacheState.PAUSED;
                  radio.audioCacheService.setStatus(itemId, playbackState);
                  changed = true;
                }
              }
            }
          }
        }
      } else {
        // Without an audio service there is no current item, so only cached-file availability is
        // checked.
        int count = radio.playlist.size();
        for (int i = 0; (i < count) && (!isCancelled()); i++) {
          AudioItem item = radio.playlist.getItem(i);
          if (item != null) {
            String itemId = item.getKey();
            if (radio.audioCacheService.has(itemId)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
              if (cacheItem.isCached()) {
                boolean fileKept = false;
                if (keepLocal) {
                  fileKept = Radio75028.isCachedFile(radio, itemId);
                }
                if (!fileKept) {
                  radio.audioCacheService.setAvailable(itemId, false);
                  changed = true;
                }
              }
            }
          }
        }
      }
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(Object result) {
    // The background step always yields a Boolean, so unboxing here is valid for any completed
    // run.
    boolean changed = ((Boolean)result).booleanValue();
    if ((!isCancelled()) && (changed)) {
      // The adapter must be a BaseAdapter for the cast below to succeed; notifying it lets the
      // rows redraw from the updated cache records.
      ListAdapter listAdapter = radio.getListAdapter();
      if (listAdapter != null) {
        ((BaseAdapter)listAdapter).notifyDataSetChanged();
      }
    }
  }
}
