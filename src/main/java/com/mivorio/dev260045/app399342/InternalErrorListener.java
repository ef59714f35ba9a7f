package com.mivorio.dev260045.app399342;

import android.media.MediaPlayer;

final class InternalErrorListener
    implements android.media.MediaPlayer.OnErrorListener
{

    InternalErrorListener(MediaPlayerWrapper mediaplayerwrapper)
    {
        owner = mediaplayerwrapper;
    }

    /**
     * Sets ERROR, then returns the outer listener's result. With no outer listener it returns
     * false, so MediaPlayer treats the error as unhandled.
     */
    public final boolean onError(MediaPlayer mediaplayer, int i, int j)
    {
        owner.setState(PlayerState.ERROR);
        boolean flag;
        if(owner.errorListener != null)
            flag = owner.errorListener.onError(mediaplayer, i, j);
        else
            flag = false;
        return flag;
    }

    final MediaPlayerWrapper owner;
}
