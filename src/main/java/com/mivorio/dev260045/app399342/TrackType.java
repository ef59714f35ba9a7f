package com.mivorio.dev260045.app399342;

/**
 * The kind of a track, named in each station's _track_types array: an asset file, a live stream,
 * or a .pls / .m3u playlist that a playlist manager expands into live streams.
 */
public enum TrackType {
    FILE, STREAM, PLAYLIST;

    /** The type named in a _track_types array, in any case. */
    static TrackType fromName(String name) {
        return valueOf(name.trim().toUpperCase(java.util.Locale.US));
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }

    /** A playlist entry must still be expanded into the streams it lists. */
    public boolean isResolved() {
        return this != PLAYLIST;
    }
}
