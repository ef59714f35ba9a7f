package com.mivorio.dev260045.app399342;

/**
 * Passes the cache's state changes on as AudioCacheService's STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService audioCacheService) {
        service = audioCacheService;
    }

    @Override
    public void onStatusChanged(String file, CacheState status) {
        service.broadcastStatusChange(file, status);
    }
}
