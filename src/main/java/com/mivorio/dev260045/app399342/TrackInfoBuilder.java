/*
 * Collects track tags as strings and builds a TrackInfo from them. Every field starts empty, and
 * each setter stores an empty string in place of null, so the builder's fields are never null.
 * Setters return this for chaining, as MetadataLoadTask uses them.
 */
package com.mivorio.dev260045.app399342;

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

    public final TrackInfo build()
    {
        // Hands this builder to a TrackInfo constructor, so build can follow any subset of setter
        // calls; fields never set stay empty.
        return new TrackInfo(this, (byte) 0);
    }

    public final TrackInfoBuilder setTitle(String value)
    {
        String nonNull;
        // A null value, which MediaMetadataRetriever returns for a missing tag, becomes an empty
        // string.
        if(value == null)
            nonNull = "";
        else
            nonNull = value;
        title = nonNull;
        return this;
    }

    public final TrackInfoBuilder setArtist(String value)
    {
        String nonNull;
        if(value == null)
            nonNull = "";
        else
            nonNull = value;
        artist = nonNull;
        return this;
    }

    public final TrackInfoBuilder setAlbum(String value)
    {
        String nonNull;
        if(value == null)
            nonNull = "";
        else
            nonNull = value;
        album = nonNull;
        return this;
    }

    public final TrackInfoBuilder setYear(String value)
    {
        String nonNull;
        if(value == null)
            nonNull = "";
        else
            nonNull = value;
        year = nonNull;
        return this;
    }

    public final TrackInfoBuilder setDuration(String value)
    {
        String nonNull;
        if(value == null)
            nonNull = "";
        else
            nonNull = value;
        duration = nonNull;
        return this;
    }

    public final TrackInfoBuilder setGenre(String value)
    {
        String nonNull;
        if(value == null)
            nonNull = "";
        else
            nonNull = value;
        genre = nonNull;
        return this;
    }

    String album;
    String artist;
    String duration;
    String genre;
    String title;
    String year;
}
