/*
 * Keeps one CacheItem per track URI in a map guarded by the object's monitor. Readers get a shared
 * empty item for an unknown track without adding one, while each setter creates the entry on
 * demand. Only status changes are reported to the listener, and it is called after the lock is let
 * go. The binary form from writeTo is a count followed by one record per entry, and both the saved
 * file and the parcel carry that form.
 */
package com.mivorio.dev260045.app399342;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache's index in memory. A track's entry is made by the first call that sets
 * something for it. The files go to the app's folder on external storage. AudioCacheSaver writes
 * the index to a file with writeTo, AudioCacheLoader reads it back with readFrom; the parcel holds
 * the same bytes.
 */
public final class AudioCacheMap implements PlaylistLoadTask, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            try {
                // A Creator can't throw checked exceptions, so a malformed byte array surfaces as
                // IllegalStateException.
                return readFrom(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    @Override
    public String getCacheDirPath() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev260045.app399342/cache/audio").getPath();
    }

    @Override
    public synchronized CacheItem getItem(String file) {
        CacheItem item = items.get(file);
        // An unknown file gets CacheItem.empty() rather than a new entry, so has() stays false
        // until something is set for it.
        return (item != null) ? item : CacheItem.empty();
    }

    @Override
    public String generateFilePath(String file) {
        return new File(getCacheDirPath(), getFileKey(file)).getPath();
    }

    @Override
    public synchronized CacheState getStatus(String file) {
        return getItem(file).getStatus();
    }

    @Override
    public void setStatus(String file, CacheState status) {
        CacheListener cacheListener;
        // The listener is read under the lock but called outside it, so a slow listener doesn't
        // block other threads using the map.
        synchronized (this) {
            entry(file).status = status;
            cacheListener = listener;
        }
        if (cacheListener != null) {
            cacheListener.onStatusChanged(file, status);
        }
    }

    @Override
    public synchronized boolean has(String file) {
        return items.containsKey(file);
    }

    @Override
    public synchronized boolean isCached(String file) {
        return getItem(file).isCached();
    }

    @Override
    public synchronized void setAvailable(String file, boolean available) {
        entry(file).cached = available;
    }

    @Override
    public synchronized String getPath(String file) {
        return getItem(file).path;
    }

    @Override
    public synchronized void setPath(String file, String path) {
        entry(file).path = path;
    }

    /** The URI's hash keeps apart files of one name from different places. */
    @Override
    public String getFileKey(String file) {
        // For example, a URI whose hashCode is 255 and whose last segment is song.mp3 gives
        // ff_song.mp3. A negative hash gives eight hex digits, because toHexString treats it as
        // unsigned.
        return Integer.toHexString(file.hashCode()) + "_" + URLUtil.guessFileName(file, null, null);
    }

    @Override
    public synchronized void setProgress(String file, int progress) {
        entry(file).progress = progress;
    }

    @Override
    public void setProgressStatus(String file, int progress, CacheState status) {
        // Progress is stored first, so a listener told of the new status already sees the matching
        // progress.
        setProgress(file, progress);
        setStatus(file, status);
    }

    @Override
    public synchronized void setListener(CacheListener cacheListener) {
        listener = cacheListener;
    }

    /**
     * Callers must hold the monitor. readFrom is the exception, because its map is not yet shared.
     */
    private CacheItem entry(String file) {
        CacheItem item = items.get(file);
        if (item == null) {
            item = new CacheItem();
            items.put(file, item);
        }
        return item;
    }

    synchronized void writeTo(DataOutputStream out) throws IOException {
        // Each record is the key, the status name, the cached flag, the path and the progress.
        // writeUTF fails with UTFDataFormatException on a string over 65535 encoded bytes.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.status.name());
            out.writeBoolean(item.cached);
            out.writeUTF(item.path);
            out.writeInt(item.progress);
        }
        out.flush();
    }

    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap cache = new AudioCacheMap();
        // A zero or negative count yields an empty map. A key seen twice reuses one entry, so the
        // later record's fields win.
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = cache.entry(in.readUTF());
            try {
                item.status = CacheState.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                // An unknown state name means the bytes are not in this format; AudioCacheLoader
                // turns this IOException into its ERROR broadcast.
                throw new IOException("not an audio cache index", e);
            }
            item.cached = in.readBoolean();
            item.path = in.readUTF();
            item.progress = in.readInt();
        }
        return cache;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeTo(new DataOutputStream(bytes));
        } catch (IOException e) {
            // Writing to an in-memory stream is not expected to fail, so any IOException is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        out.writeByteArray(bytes.toByteArray());
    }
}
