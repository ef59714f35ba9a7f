package com.mivorio.dev260045.app399342;

/**
 * The listener of a cache that AudioCacheLoader loaded: passes its state changes on as the
 * service's STATUS_CHANGE broadcast.
 */
final class LoaderCacheListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver loaderReceiver) {
        receiver = loaderReceiver;
    }

    @Override
    public void onStatusChanged(String file, CacheState status) {
        receiver.service.broadcastStatusChange(file, status);
    }
}
