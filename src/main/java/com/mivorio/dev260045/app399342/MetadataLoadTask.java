package com.mivorio.dev260045.app399342;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads track metadata on a background thread from the path or URL passed as the first parameter.
 * The result goes to the listener unless the task was cancelled.
 */
public final class MetadataLoadTask extends AsyncTask
    implements Cancellable
{

    public MetadataLoadTask(MetadataListener metadatalistener)
    {
        listener = null;
        listener = metadatalistener;
    }

    /**
     * Only as[0] is read. A null or empty path, or any runtime failure while reading, returns
     * TrackInfo.empty() instead of throwing.
     */
    private static TrackInfo extractMetadata(String as[])
    {
        MediaMetadataRetriever mediametadataretriever = new MediaMetadataRetriever();
        if(as[0] != null && as[0].length() > 0)
        {
            try
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    mediametadataretriever.setDataSource(as[0], new HashMap());
                } else
                {
                    mediametadataretriever.setDataSource(as[0]);
                }
                // When the first artist key yields null, the artist comes from a second metadata
                // key.
                return (new TrackInfoBuilder()).setTitle(mediametadataretriever.extractMetadata(7)).setArtist(mediametadataretriever.extractMetadata(2) != null ? mediametadataretriever.extractMetadata(2) : mediametadataretriever.extractMetadata(13)).setAlbum(mediametadataretriever.extractMetadata(1)).setYear(mediametadataretriever.extractMetadata(8)).setDuration(mediametadataretriever.extractMetadata(9)).setGenre(mediametadataretriever.extractMetadata(6)).build();
            }
            catch(IllegalArgumentException illegalargumentexception)
            {
                illegalargumentexception.printStackTrace();
            }
            catch(RuntimeException runtimeexception)
            {
                runtimeexception.printStackTrace();
            }
            finally
            {
                // Runs on both the success and the failure path, after the returned TrackInfo has
                // been built.
                try
                {
                    mediametadataretriever.release();
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return extractMetadata((String[])aobj);
    }

    /**
     * Dropping the listener here means a result that arrives after cancellation goes nowhere.
     */
    protected final void onCancelled()
    {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        TrackInfo trackinfo = (TrackInfo)obj;
        // Skips delivery when the task is cancelled or has no listener.
        while(isCancelled() || listener == null) 
            return;
        listener.onMetadataLoaded(trackinfo);
    }

    private MetadataListener listener;
}
