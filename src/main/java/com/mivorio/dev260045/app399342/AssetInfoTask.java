/*
 * Runs one retriever over the byte range the descriptor marks, so a track packed inside the APK's
 * assets is read in place. The retriever is released and the descriptor closed on every path.
 * Cancelling drops the listener, so a late result reaches no one.
 */
package com.mivorio.dev260045.app399342;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the metadata of an asset track, opened as the first parameter, on a background thread,
 * as MetadataLoadTask does for paths. The result goes to the listener unless the task was
 * cancelled; a file that can't be read gives TrackInfo.empty().
 */
public final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements Cancellable {
    private MetadataListener listener;

    public AssetInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Only the first descriptor is read; any further parameters are ignored.
        AssetFileDescriptor afd = files[0];
        try {
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // When the artist tag is absent, the album artist stands in for it.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackInfoBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // setDataSource and the extract calls report an unreadable file with runtime
            // exceptions such as IllegalArgumentException.
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            try {
                retriever.release();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Letting go of the listener means the screen that made it can be collected even while the
        // background work runs on.
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        // This runs on the main thread, so a cancel that comes between the end of the work and
        // delivery still stops the callback.
        if (isCancelled() || listener == null) {
            return;
        }
        listener.onMetadataLoaded(trackInfo);
    }
}
