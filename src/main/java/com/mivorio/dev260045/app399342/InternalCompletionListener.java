/*
 * Completion callback that MediaPlayerWrapper attaches to each player it creates: it marks the
 * wrapper PLAYBACK_COMPLETED, then forwards the call to the wrapper's completion listener if one
 * is set.
 */
package com.mivorio.dev260045.app399342;

import android.media.MediaPlayer;

final class InternalCompletionListener
    implements android.media.MediaPlayer.OnCompletionListener
{

    InternalCompletionListener(MediaPlayerWrapper wrapper)
    {
        owner = wrapper;
    }

    public final void onCompletion(MediaPlayer mp)
    {
        owner.setState(PlayerState.PLAYBACK_COMPLETED);
        if(owner.completionListener != null)
            owner.completionListener.onCompletion(mp);
    }

    final MediaPlayerWrapper owner;
}
