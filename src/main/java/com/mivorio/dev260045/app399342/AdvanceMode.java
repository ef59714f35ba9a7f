package com.mivorio.dev260045.app399342;

/**
 * Why a playlist moves on: a MANUAL move (next, previous) always leaves the track, an AUTOMATIC
 * one at the end of a track follows the repeat mode.
 */
public enum AdvanceMode {
    MANUAL, AUTOMATIC
}
