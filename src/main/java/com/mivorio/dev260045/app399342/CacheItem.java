package com.mivorio.dev260045.app399342;

/**
 * One track's entry in the audio cache. AudioCacheMap alone changes it.
 */
public final class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    CacheState status = CacheState.NONE;
    boolean cached;
    String path = "";
    int progress;

    /** The entry of a track that the cache does not hold. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getStatus() {
        return status;
    }

    /** Whether the track's file has been downloaded into the cache. */
    public boolean isCached() {
        return cached;
    }
}
