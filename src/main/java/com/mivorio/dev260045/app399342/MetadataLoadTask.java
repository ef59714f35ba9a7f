/*
 * Reads the tags of a media path on an AsyncTask background thread and hands the resulting
 * TrackInfo to a MetadataListener. doInBackground passes its arguments to extractMetadata, which
 * fills a TrackInfoBuilder from a MediaMetadataRetriever. onPostExecute then delivers the result
 * unless the task was cancelled or its listener cleared.
 */
package com.mivorio.dev260045.app399342;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

public final class MetadataLoadTask extends AsyncTask
    implements Cancellable
{

    public MetadataLoadTask(MetadataListener metadataListener)
    {
        listener = null;
        listener = metadataListener;
    }

    /**
     * Only params[0] is read. A null or empty path, or any runtime failure while reading, returns
     * TrackInfo.empty() instead of throwing.
     */
    private static TrackInfo extractMetadata(String params[])
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if(params[0] != null && params[0].length() > 0)
        {
            try
            {
                // From Ice Cream Sandwich on, the overload with an empty header map is used; older
                // API levels use the path-only call.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    retriever.setDataSource(params[0], new HashMap());
                } else
                {
                    retriever.setDataSource(params[0]);
                }
                // Each field is read by a retriever key number. The artist falls back to a second
                // key when the first yields null, and the builder turns any remaining null into an
                // empty string.
                return (new TrackInfoBuilder()).setTitle(retriever.extractMetadata(7)).setArtist(retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13)).setAlbum(retriever.extractMetadata(1)).setYear(retriever.extractMetadata(8)).setDuration(retriever.extractMetadata(9)).setGenre(retriever.extractMetadata(6)).build();
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch(RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on both success and failure, so the retriever is released even when the try
                // block returns a value.
                try
                {
                    retriever.release();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return extractMetadata((String[])params);
    }

    protected final void onCancelled()
    {
        // Clearing the listener also keeps onPostExecute from delivering a result.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        TrackInfo trackInfo = (TrackInfo)result;
        while(isCancelled() || listener == null) 
            return;
        listener.onMetadataLoaded(trackInfo);
    }

    private MetadataListener listener;
}
