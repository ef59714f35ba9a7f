/*
 * Runs in the background to reconcile Radio75019's playlist with the cache service and audio
 * player. It marks stale cache entries unavailable, restarts queued downloads, and mirrors the
 * player's state onto the current track's cache status. The activity field is not set by the
 * constructor, so it must be assigned before execute. A true result tells onPostExecute to redraw
 * the list.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask extends AsyncTask {
    Radio75019 activity;

    TrackInfoTask() {
    }

    // Brings the cache states of the playlist's tracks in line with the player; returns whether any changed.
    protected final Object doInBackground(Object[] params) {
        boolean updatesMade = false;
        // With no playlist or no cache service there is nothing to reconcile, and the task returns
        // false.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            updatesMade = false;
        } else {
            // Readable external storage allows the cached-file check to pass. Writable storage is
            // required before a queued download is started.
            boolean cleanupAllowed = ExternalStorage.isReadable();
            boolean downloadAllowed = ExternalStorage.isWritable();
            if (this.activity.audioService != null) {
                boolean playingPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                // When the player is not on this playlist, an empty item stands in for its track,
                // so trackCurrent is false for every entry.
                AudioItem playerTrack = !playingPlaylist ? AudioItem.empty() : this.activity.audioService.getCurrentItem();
                int playlistSize = this.activity.playlist.size();
                // The loop checks isCancelled on each step, so a cancel stops it between tracks.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem trackInfo = this.activity.playlist.getItem(i);
                    if (trackInfo != null) {
                        String trackUrl = trackInfo.getUri();
                        boolean trackCurrent = trackInfo.equals(playerTrack);
                        if (this.activity.audioCacheService.has(trackUrl)) {
                            CacheItem cacheInfo = this.activity.audioCacheService.getItem(trackUrl);
                            // The availability check applies only to entries currently marked
                            // cached. The existing comment gives the two conditions that mark them
                            // unavailable.
                            if (cacheInfo.isCached()) {
                                // An available entry is marked unavailable when cleanup is
                                // disallowed or isCached returns false for its URL.
                                if (!cleanupAllowed || !this.activity.isCached(trackUrl)) {
                                    this.activity.audioCacheService.setAvailable(trackUrl, false);
                                    updatesMade = true;
                                }
                            }
                            CacheState cacheState = cacheInfo.getStatus();
                            // A queued entry is downloaded only when the track is downloadable and
                            // not already cached. Starting a download does not set updatesMade. If
                            // storage is not writable, a queued entry falls through to the else
                            // branch, which ignores it.
                            if (downloadAllowed && cacheState == CacheState.QUEUED) {
                                if (trackInfo.isDownloadable() && !this.activity.isCached(trackUrl)) {
                                    this.activity.audioCacheService.download(trackInfo.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playingPlaylist || !trackCurrent)) {
                                this.activity.audioCacheService.setStatus(trackUrl, CacheState.STOPPED);
                                updatesMade = true;
                            }
                        }
                        // Runs even when the track has no cache entry. Playing sets STREAMING or
                        // PLAYING, paused sets PAUSED, and any other state leaves the status
                        // unchanged.
                        if (playingPlaylist && trackCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(trackUrl, CacheState.STREAMING);
                                    updatesMade = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(trackUrl, CacheState.PLAYING);
                                    updatesMade = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(trackUrl, CacheState.PAUSED);
                                updatesMade = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the availability check is made and no status
                // changes.
                int playlistSize2 = this.activity.playlist.size();
                for (int i2 = 0; i2 < playlistSize2 && !isCancelled(); i2++) {
                    AudioItem trackInfo2 = this.activity.playlist.getItem(i2);
                    if (trackInfo2 != null) {
                        String trackUrl2 = trackInfo2.getUri();
                        if (this.activity.audioCacheService.has(trackUrl2)) {
                            CacheItem cacheInfo2 = this.activity.audioCacheService.getItem(trackUrl2);
                            if (cacheInfo2.isCached()) {
                                if (!cleanupAllowed || !this.activity.isCached(trackUrl2)) {
                                    this.activity.audioCacheService.setAvailable(trackUrl2, false);
                                    updatesMade = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(updatesMade);
    }

    protected final void onPostExecute(Object result) {
        Boolean updatesMade = (Boolean) result;
        // onPostExecute runs on the UI thread. The adapter is told to redraw only when the task
        // was not cancelled and at least one entry changed.
        if (!isCancelled() && updatesMade.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing needs to be undone on cancel, because changes already made to the cache service stay
     * in place.
     */
    protected final void onCancelled() {
    }
}
