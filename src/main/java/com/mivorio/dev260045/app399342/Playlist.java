package com.mivorio.dev260045.app399342;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A station's tracks with the one that is current, the order they play in and what happens at
 * the end. Its id is the station's asset folder. PlaylistExpander builds it; the details other
 * than id and tracks are copied along by the playlist managers.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();
    private static final Random RANDOM = new Random();

    private final String id;
    private final String name;
    private final List<AudioItem> tracks;
    private final String owner;
    private final PlaylistLoadMode loadMode;
    private int currentIndex;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private PlaybackState playerState = PlaybackState.Stopped;

    String description;
    String imageUrl;
    String category;
    String author;
    String link;
    Bundle extras;
    boolean longAudio;
    boolean backgroundMusic;
    int defaultFadeOutTime;

    Playlist(String id, String name, List<AudioItem> tracks, String owner, PlaylistLoadMode loadMode,
            int currentIndex, PlaylistMode playlistMode, RepeatMode repeatMode) {
        this.id = id;
        this.name = name;
        this.tracks = tracks;
        this.owner = owner;
        this.loadMode = loadMode;
        this.currentIndex = currentIndex;
        this.playlistMode = playlistMode;
        this.repeatMode = repeatMode;
    }

    Playlist(Parcel in, byte unused) {
        this(in.readString(), in.readString(), in.createTypedArrayList(AudioItem.CREATOR), in.readString(),
                PlaylistLoadMode.valueOf(in.readString()), in.readInt(), PlaylistMode.valueOf(in.readString()),
                RepeatMode.valueOf(in.readString()));
    }

    /**
     * Whether a station's arrays hold a playlist entry (.pls, .m3u) that a playlist manager must
     * expand before the station's list is complete.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromName(types[i]) == TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /** A playlist of no station, with no tracks. */
    public static Playlist getEmpty() {
        return new Playlist(null, null, new ArrayList<AudioItem>(), null, PlaylistLoadMode.AUTOMATIC, -1,
                PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The asset folder the playlist's asset tracks are in. */
    public String getFolder() {
        return id;
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    String getOwner() {
        return owner;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** The track at index, or null where there is none. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /** The current track's index, -1 before one is chosen. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** The index of the track, -1 when it is not in the list. */
    public int indexOf(AudioItem item) {
        return tracks.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The state the audio service last reported for this playlist. */
    public PlaybackState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlaybackState playerState) {
        this.playerState = playerState;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /** The URI of the track at index, or null where there is none. */
    public String getUri(int index) {
        return isValidIndex(index) ? tracks.get(index).getUri() : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the track that follows the current one: the same one again for an AUTOMATIC move
     * under ONE_TRACK, a random other one under SHUFFLE, else the next; past the end only under
     * ALL_TRACKS, back to the first. Returns false, leaving the index, when there is none to move to.
     */
    public boolean next(AdvanceMode advanceMode) {
        if (tracks.isEmpty()) {
            return false;
        }
        if (advanceMode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        if (playlistMode == PlaylistMode.SHUFFLE && tracks.size() > 1) {
            int index = RANDOM.nextInt(isValidIndex(currentIndex) ? tracks.size() - 1 : tracks.size());
            currentIndex = isValidIndex(currentIndex) && index >= currentIndex ? index + 1 : index;
            return true;
        }
        if (currentIndex + 1 < tracks.size()) {
            currentIndex++;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    /** Moves to the track before the current one; before the first only under ALL_TRACKS, to the last. */
    public boolean previous() {
        if (currentIndex > 0 && currentIndex <= tracks.size()) {
            currentIndex--;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS && !tracks.isEmpty()) {
            currentIndex = tracks.size() - 1;
            return true;
        }
        return false;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /** Whether other is the same station's playlist, whatever its tracks. */
    public boolean matches(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getAuthor() {
        return author;
    }

    public String getLink() {
        return link;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isLongAudio() {
        return longAudio;
    }

    public boolean hasBackgroundMusic() {
        return backgroundMusic;
    }

    public int getDefaultFadeOutTime() {
        return defaultFadeOutTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeTypedList(tracks);
        out.writeString(owner);
        out.writeString(loadMode.name());
        out.writeInt(currentIndex);
        out.writeString(playlistMode.name());
        out.writeString(repeatMode.name());
    }
}
