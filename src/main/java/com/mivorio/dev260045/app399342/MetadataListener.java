/*
 * Callback that receives the TrackInfo produced by MetadataLoadTask.
 */
package com.mivorio.dev260045.app399342;

public interface MetadataListener
{
    void onMetadataLoaded(TrackInfo trackInfo);
}
