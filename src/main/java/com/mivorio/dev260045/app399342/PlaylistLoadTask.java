package com.mivorio.dev260045.app399342;

/**
 * The audio cache's index, keyed by each track's URI: where its file is, whether the file is
 * there, its CacheState and download progress. AudioCacheMap keeps it; AudioCacheService hands
 * each call on to its AudioCacheMap.
 */
public interface PlaylistLoadTask {
    /** The folder the cached files go to (named so as not to clash with Context.getCacheDir()). */
    String getCacheDirPath();

    CacheItem getItem(String file);

    /** The path in the cache folder where the file with this URI is to be kept. */
    String generateFilePath(String file);

    CacheState getStatus(String file);

    void setStatus(String file, CacheState status);

    boolean has(String file);

    boolean isCached(String file);

    void setAvailable(String file, boolean available);

    String getPath(String file);

    void setPath(String file, String path);

    /** The name of the cached file for this URI. */
    String getFileKey(String file);

    void setProgress(String file, int progress);

    void setProgressStatus(String file, int progress, CacheState status);

    void setListener(CacheListener listener);
}
