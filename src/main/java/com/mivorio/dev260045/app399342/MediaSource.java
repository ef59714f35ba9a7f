/*
 * Marker interface that adds nothing to MediaItem beyond its own type.
 */
package com.mivorio.dev260045.app399342;

public abstract interface MediaSource extends MediaItem
{
}
