package com.mivorio.dev260045.app399342;

/**
 * Collects the fields for a TrackInfo. Every field is a non-null string, and an unknown value
 * stays empty.
 */
public final class TrackInfoBuilder
{
    public TrackInfoBuilder()
    {
        title = "";
        artist = "";
        album = "";
        year = "";
        duration = "";
        genre = "";
    }

    /**
     * Hands this builder to TrackInfo. Each call creates a new TrackInfo from the current field
     * values.
     */
    public final TrackInfo build()
    {
        return new TrackInfo(this, (byte) 0);
    }

    /**
     * A null argument becomes an empty string, so build() never sees a null field. Every setter
     * below follows the same rule and returns this for chaining.
     */
    public final TrackInfoBuilder setTitle(String s)
    {
        String s1;
        if(s == null)
            s1 = "";
        else
            s1 = s;
        title = s1;
        return this;
    }

    public final TrackInfoBuilder setArtist(String s)
    {
        String s1;
        if(s == null)
            s1 = "";
        else
            s1 = s;
        artist = s1;
        return this;
    }

    public final TrackInfoBuilder setAlbum(String s)
    {
        String s1;
        if(s == null)
            s1 = "";
        else
            s1 = s;
        album = s1;
        return this;
    }

    public final TrackInfoBuilder setYear(String s)
    {
        String s1;
        if(s == null)
            s1 = "";
        else
            s1 = s;
        year = s1;
        return this;
    }

    public final TrackInfoBuilder setDuration(String s)
    {
        String s1;
        if(s == null)
            s1 = "";
        else
            s1 = s;
        duration = s1;
        return this;
    }

    public final TrackInfoBuilder setGenre(String s)
    {
        String s1;
        if(s == null)
            s1 = "";
        else
            s1 = s;
        genre = s1;
        return this;
    }

    String album;
    String artist;
    String duration;
    String genre;
    String title;
    String year;
}
