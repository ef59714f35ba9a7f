/*
 * Runnable that releases a given MediaPlayer once and then drops the reference; MediaPlayerWrapper
 * runs it on a new thread when releasing a player that is still preparing.
 */
package com.mivorio.dev260045.app399342;

import android.media.MediaPlayer;

final class PlayerReleaser
    implements Runnable
{

    PlayerReleaser(MediaPlayer mp)
    {
        player = mp;
    }

    public final void run()
    {
        if(player != null)
        {
            player.release();
            player = null;
        }
    }

    private MediaPlayer player;
}
