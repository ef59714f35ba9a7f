package com.mivorio.dev260045.app399342;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Playlist objects from a Parcel. newArray returns a Playlist array of the given size
 * filled with nulls.
 */
final class PlaylistCreator
    implements Parcelable.Creator
{

    PlaylistCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new Playlist(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new Playlist[size];
    }
}
