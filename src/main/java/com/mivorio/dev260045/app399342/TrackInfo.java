/*
 * Holds an audio file's artist, album, year and genre, copied from a TrackInfoBuilder at
 * construction; the fields are final and have no setters, so they never change afterwards.
 */
package com.mivorio.dev260045.app399342;

/**
 * The metadata of an audio file, built by TrackInfoBuilder. Every field is a non-null string.
 */
public final class TrackInfo {
    /**
     * A single shared instance, built from a fresh builder and handed out by empty().
     */
    private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    TrackInfo(TrackInfoBuilder builder, byte unused) {
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        genre = builder.genre;
    }

    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }
}
