/*
 * Holder for one MediaPlayerWrapper, fixed at construction.
 */
package com.mivorio.dev260045.app399342;

public final class PlayerHolder
{

    public PlayerHolder(MediaPlayerWrapper wrapper)
    {
        player = wrapper;
    }

    final MediaPlayerWrapper player;
}
