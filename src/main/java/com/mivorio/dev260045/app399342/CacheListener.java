package com.mivorio.dev260045.app399342;

/**
 * Told by AudioCacheMap when a track's CacheState changes.
 */
public interface CacheListener {
    void onStatusChanged(String file, CacheState status);
}
