package com.mivorio.dev260045.app399342;

/**
 * The state of one track in the audio cache: its download (QUEUED, DOWNLOADING, DOWNLOADED,
 * CANCELLED, ERROR; READY once found in the cache or deleted from it) or, for the track the
 * player holds, its playback (STREAMING, PLAYING, PAUSED, STOPPED).
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, STREAMING, PLAYING, PAUSED, STOPPED
}
