/*
 * Prepared callback that MediaPlayerWrapper attaches to each player: it sets the wrapper's state
 * to PREPARED, then forwards to the wrapper's prepared listener if one is set.
 */
package com.mivorio.dev260045.app399342;

import android.media.MediaPlayer;

final class InternalPreparedListener
    implements android.media.MediaPlayer.OnPreparedListener
{

    InternalPreparedListener(MediaPlayerWrapper wrapper)
    {
        owner = wrapper;
    }

    public final void onPrepared(MediaPlayer mp)
    {
        owner.setState(PlayerState.PREPARED);
        if(owner.preparedListener != null)
            owner.preparedListener.onPrepared(mp);
    }

    final MediaPlayerWrapper owner;
}
