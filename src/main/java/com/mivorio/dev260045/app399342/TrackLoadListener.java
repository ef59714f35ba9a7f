package com.mivorio.dev260045.app399342;

/**
 * Receives the Shoutcast status of a live stream that MetadataTask reads, on the main thread.
 */
public interface TrackLoadListener {
    void onLoaded(StreamInfo streamInfo);

    /**
     * The stream at url gave no status: reason -1 when the page could not be read, -3 when it was
     * read but is no Shoutcast status page.
     */
    void onError(String url, int reason);
}
