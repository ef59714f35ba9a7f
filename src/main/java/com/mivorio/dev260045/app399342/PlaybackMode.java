/*
 * Package-private enum of two playback modes, STREAM and DOWNLOAD_AND_PLAY.
 */
package com.mivorio.dev260045.app399342;

enum PlaybackMode
{
    STREAM, DOWNLOAD_AND_PLAY
}
