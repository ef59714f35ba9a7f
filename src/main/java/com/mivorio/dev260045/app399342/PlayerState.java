/*
 * Lifecycle states that MediaPlayerWrapper moves through, from IDLE to RELEASED.
 */
package com.mivorio.dev260045.app399342;

public enum PlayerState
{
    IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED, RELEASING, RELEASED
}
