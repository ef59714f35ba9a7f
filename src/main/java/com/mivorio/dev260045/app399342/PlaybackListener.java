/*
 * Empty marker type; MediaPlayerWrapper holds one in a private field.
 */
package com.mivorio.dev260045.app399342;

public abstract interface PlaybackListener {
}
