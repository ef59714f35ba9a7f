/*
 * Pairs each MediaPlayer call that MediaPlayerWrapper makes with two things: whether it is
 * recorded as the last action, and the PlayerStates it may be made in. isAllowedIn scans that list
 * and returns false for any state not in it.
 */
package com.mivorio.dev260045.app399342;

/**
 * The calls MediaPlayerWrapper makes on its player, each with the states MediaPlayer allows it in.
 * The two queries are not tracked, so they never replace the wrapper's last action.
 */
public enum PlayerAction
{
    /**
     * NONE lists no states, so isAllowedIn is false for it in every state.
     */
    NONE(true),
    SET_DATA_SOURCE(true, PlayerState.IDLE),
    PREPARE_ASYNC(true, PlayerState.INITIALIZED, PlayerState.STOPPED),
    START(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    PAUSE(true, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SEEK_TO(true, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_VOLUME(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_LOOPING(true, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    IS_PLAYING(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    GET_CURRENT_POSITION(false, PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    /**
     * RESET and RELEASE pass PlayerState.values(), so isAllowedIn is true for them whatever the
     * state.
     */
    RESET(true, PlayerState.values()),
    RELEASE(true, PlayerState.values());

    PlayerAction(boolean track, PlayerState... states)
    {
        tracked = track;
        allowedStates = states;
    }

    public final boolean isAllowedIn(PlayerState state)
    {
        // Compares by identity, which is enough for enum constants; a null state matches nothing.
        for(PlayerState allowed : allowedStates)
            if(allowed == state)
                return true;
        return false;
    }

    public final boolean isTracked()
    {
        return tracked;
    }

    private final boolean tracked;
    private final PlayerState[] allowedStates;
}
