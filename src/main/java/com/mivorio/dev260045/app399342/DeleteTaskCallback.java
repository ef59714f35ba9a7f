package com.mivorio.dev260045.app399342;

/**
 * Ends AudioCacheService's deleteItem: once the cached file is gone the track is no longer cached
 * and the service answers DELETED; a file that could not be deleted is answered with ERROR.
 */
final class DeleteTaskCallback {
    final AudioCacheService service;
    final String file;
    final String path;

    DeleteTaskCallback(AudioCacheService audioCacheService, String fileUri, String filePath) {
        service = audioCacheService;
        file = fileUri;
        path = filePath;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setAvailable(file, false);
            service.setStatus(file, CacheState.READY);
            service.broadcastDeleted(file, path);
        } else {
            service.broadcastFileError(file);
        }
    }
}
