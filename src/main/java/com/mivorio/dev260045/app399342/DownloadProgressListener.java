package com.mivorio.dev260045.app399342;

/**
 * Follows one FileDownloader download: HttpDownloads reports the bytes copied so far to it, and
 * stops copying once cancelled is set.
 */
final class DownloadProgressListener {
    final FileDownloader downloader;
    final String uri;
    volatile boolean cancelled;

    DownloadProgressListener(FileDownloader fileDownloader, String downloadUri) {
        downloader = fileDownloader;
        uri = downloadUri;
    }

    /** total is -1 when the server did not say. */
    void onProgress(long progressSize, long totalSize) {
        downloader.broadcastProgress(uri, progressSize, totalSize);
    }
}
