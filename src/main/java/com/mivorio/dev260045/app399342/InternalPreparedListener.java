package com.mivorio.dev260045.app399342;

import android.media.MediaPlayer;

final class InternalPreparedListener
    implements android.media.MediaPlayer.OnPreparedListener
{

    InternalPreparedListener(MediaPlayerWrapper mediaplayerwrapper)
    {
        owner = mediaplayerwrapper;
    }

    /**
     * Marks the wrapper PREPARED before forwarding, so the outer listener sees the new state.
     */
    public final void onPrepared(MediaPlayer mediaplayer)
    {
        owner.setState(PlayerState.PREPARED);
        if(owner.preparedListener != null)
            owner.preparedListener.onPrepared(mediaplayer);
    }

    final MediaPlayerWrapper owner;
}
