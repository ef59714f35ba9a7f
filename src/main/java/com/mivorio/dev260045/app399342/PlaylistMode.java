package com.mivorio.dev260045.app399342;

/**
 * The order in which a playlist's tracks follow each other.
 */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
