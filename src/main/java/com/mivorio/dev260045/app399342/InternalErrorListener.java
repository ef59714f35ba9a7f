/*
 * Error callback that MediaPlayerWrapper attaches to each player: it moves the wrapper to ERROR
 * first, then returns as the handled flag whatever the wrapper's error listener returns, or false
 * when none is set.
 */
package com.mivorio.dev260045.app399342;

import android.media.MediaPlayer;

final class InternalErrorListener
    implements android.media.MediaPlayer.OnErrorListener
{

    InternalErrorListener(MediaPlayerWrapper wrapper)
    {
        owner = wrapper;
    }

    public final boolean onError(MediaPlayer mp, int what, int extra)
    {
        owner.setState(PlayerState.ERROR);
        boolean handled;
        if(owner.errorListener != null)
            handled = owner.errorListener.onError(mp, what, extra);
        else
            handled = false;
        return handled;
    }

    final MediaPlayerWrapper owner;
}
