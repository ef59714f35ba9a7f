package com.mivorio.dev260045.app399342;

/**
 * Something that can be played: a location and a title.
 */
public interface MediaItem {
    String getUri();

    String getTitle();
}
