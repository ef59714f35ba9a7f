package com.mivorio.dev260045.app399342;

import android.media.MediaPlayer;

final class InternalCompletionListener
    implements android.media.MediaPlayer.OnCompletionListener
{

    InternalCompletionListener(MediaPlayerWrapper mediaplayerwrapper)
    {
        owner = mediaplayerwrapper;
    }

    /**
     * Sets PLAYBACK_COMPLETED before forwarding to the outer listener, if one is set, so that
     * listener sees the new state.
     */
    public final void onCompletion(MediaPlayer mediaplayer)
    {
        owner.setState(PlayerState.PLAYBACK_COMPLETED);
        if(owner.completionListener != null)
            owner.completionListener.onCompletion(mediaplayer);
    }

    final MediaPlayerWrapper owner;
}
