package com.mivorio.dev260045.app399342;

/**
 * What happens at the end of a track: nothing more, the same track again, or on through the
 * whole list and back to its start.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
