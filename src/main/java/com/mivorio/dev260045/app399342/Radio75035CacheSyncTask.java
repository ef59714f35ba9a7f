/*
 * Background pass that brings each playlist entry's record in radio.cacheService in line with
 * network, storage and playback state, and returns whether it wrote anything. doInBackground walks
 * radio.playlist in order. For each known entry, it marks cached entries unavailable unless
 * isNewHtml reports new content, starts downloads for queued entries, and sets the playing,
 * streaming, paused or stopped status from the audio service. With no audio service, only the
 * availability check runs. onPostExecute redraws the list when the result is true.
 */
package com.mivorio.dev260045.app399342;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio75035CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Must be assigned before execute, because doInBackground reads it without a null check.
     */
    Radio75035 radio;

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean changed = false;

        // With no playlist or no cache service, nothing is touched and false is returned.
        if ((radio.playlist != null) && (radio.cacheService != null)) {
            boolean networkEnabled = NetworkSettings.isAvailable(radio);
            // Read once per run, so a storage change during the loop only counts on the next run.
            boolean cacheEnabled = ExternalStorage.isWritable();

            if (radio.audioService != null) {
                Playlist playlistInService = radio.audioService.getPlaylist();
                // Status updates for the current entry need the service to hold this screen's
                // playlist. Without a match, every playing or streaming entry is stopped.
                boolean playlistMatches = radio.playlist.matches(playlistInService);

                AudioItem activeTrack = playlistMatches
                        ? radio.audioService.getCurrentItem()
                        : AudioItem.empty();

                int count = radio.playlist.size();
                // Cancellation is checked before each entry, so a cancelled run stops between
                // entries and keeps what it already wrote.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem track = radio.playlist.getItem(index);
                    if (track != null) {
                        String location = track.getUri();
                        boolean isCurrentTrack = track.equals(activeTrack);

                        if (radio.cacheService.has(location)) {
                            com.mivorio.dev260045.app399342.CacheItem cacheState =
                                    radio.cacheService.getItem(location);
                            if (cacheState.isCached()) {
                                // With the network off, isNewHtml is not called, so a cached entry
                                // is always marked unavailable.
                                boolean hasNewHtml = networkEnabled && radio.isNewHtml(location);
                                if (!hasNewHtml) {
                                    radio.cacheService.setAvailable(location, false);
                                    changed = true;
                                }
                            }

                            // Status comes from the record fetched above, before the current
                            // entry's status is written further down.
                            CacheState state = cacheState.getStatus();
                            if (cacheEnabled && state == CacheState.QUEUED) {
                                if (track.isDownloadable() && !track.isAsset()) {
                                    radio.cacheService.download(track.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: entry 2 is STREAMING but the service's current item is
                                // entry 4, so entry 2 becomes STOPPED and entry 4 is updated
                                // below.
                                if (!playlistMatches || !isCurrentTrack) {
                                    radio.cacheService.setStatus(location, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current entry's status is written on every run while it plays or is
                        // paused, so changed is true and the list redraws each time. Neither state
                        // writes nothing.
                        if (playlistMatches && isCurrentTrack) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(location, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.cacheService.setStatus(location, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(location, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Availability pass only: no downloads and no status changes.
                int count = radio.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem track = radio.playlist.getItem(index);
                    if (track != null) {
                        String location = track.getUri();
                        if (radio.cacheService.has(location)) {
                            com.mivorio.dev260045.app399342.CacheItem cacheState =
                                    radio.cacheService.getItem(location);
                            if (cacheState.isCached()) {
                                boolean hasNewHtml = networkEnabled && radio.isNewHtml(location);
                                if (!hasNewHtml) {
                                    radio.cacheService.setAvailable(location, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // changed comes from Boolean.valueOf in doInBackground, so it is never null here.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
