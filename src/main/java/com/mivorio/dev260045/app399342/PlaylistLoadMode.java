package com.mivorio.dev260045.app399342;

/**
 * How a playlist came to be loaded; the screens build theirs automatically.
 */
public enum PlaylistLoadMode {
    AUTOMATIC
}
