package com.mivorio.dev260045.app399342;

/**
 * The state AudioService broadcasts. The constant names travel as the STATE extra and receivers
 * read them back with valueOf, so they keep this spelling.
 */
public enum PlaybackState {
    Preparing, Playing, Paused, Stopped
}
