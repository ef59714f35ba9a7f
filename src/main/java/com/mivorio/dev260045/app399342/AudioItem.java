package com.mivorio.dev260045.app399342;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: an asset file (its URI is a file name in the playlist's asset folder)
 * or a live stream (its URI is the stream's URL).
 */
public final class AudioItem implements MediaSource, Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE);

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;

    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** The one item that stands for no item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TrackType getType() {
        return type;
    }

    public boolean isAsset() {
        return type == TrackType.FILE;
    }

    /** Only a remote file can be downloaded into the audio cache; assets and live streams can't. */
    public boolean isDownloadable() {
        return type != TrackType.FILE && !type.isLiveStream() && type.isResolved();
    }

    /** The station arrays name no artist, album or year: a track has none. */
    public String getArtist() {
        return "";
    }

    public String getAlbum() {
        return "";
    }

    public String getYear() {
        return "";
    }

    /** Nor a song title apart from the track's own title. */
    public String getTrackTitle() {
        return "";
    }

    /** A live stream's URL is worth sharing with its title; an asset's file name is not. */
    public boolean isUriShareable() {
        return type.isLiveStream();
    }

    /** The key the audio cache files this item under. */
    public String getKey() {
        return uri;
    }

    /** Items are the same track when they have the same URI and type. */
    @Override
    public boolean equals(Object other) {
        return other instanceof AudioItem && uri.equals(((AudioItem) other).uri) && type == ((AudioItem) other).type;
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
    }
}
