package com.mivorio.dev260045.app399342;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the playback settings from the preferences file the screens write their playlist and
 * repeat modes to.
 */
public final class PodcastPreferences {
    /** The mode a screen plays in: PLAYBACK_MODE of the file, STREAM when it is not set. */
    public static PlaybackMode getPlaybackMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev260045.app399342.AudioActivity",
                Context.MODE_PRIVATE);
        return PlaybackMode.valueOf(prefs.getString("PLAYBACK_MODE",
                PlaybackMode.STREAM.name()));
    }
}
