package com.mivorio.dev260045.app399342;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a station's arrays: asset files and live streams as they are, and each
 * .pls or .m3u playlist entry expanded, over HTTP, into the streams it lists. A screen builds its
 * list with it directly; a playlist manager runs the expansion on its worker thread and may
 * cancel it from another thread.
 */
public final class PlaylistExpander {
    private String id;
    private String name;
    private String owner;
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int currentIndex = -1;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private final List<String[]> entries = new ArrayList<String[]>();
    private final Playlist details = new Playlist(null, null, null, null, null, 0, null, null);
    private volatile CancelState state = CancelState.PENDING;

    /** For a screen: the playlist belongs to the given screen unless setOwner names another. */
    public PlaylistExpander(Context context) {
        owner = context.getClass().getName();
    }

    /** For a playlist manager: expands the playlist with this id and name. */
    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public PlaylistExpander setPath(String id) {
        this.id = id;
        return this;
    }

    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    /** Tracks that are already resolved, kept ahead of those that addTracks brings. */
    public PlaylistExpander setTracks(List<AudioItem> tracks) {
        this.tracks.addAll(tracks);
        return this;
    }

    public PlaylistExpander setDescription(String description) {
        details.description = description;
        return this;
    }

    public PlaylistExpander setImageUrl(String imageUrl) {
        details.imageUrl = imageUrl;
        return this;
    }

    public PlaylistExpander setCategory(String category) {
        details.category = category;
        return this;
    }

    public PlaylistExpander setAuthor(String author) {
        details.author = author;
        return this;
    }

    public PlaylistExpander setLink(String link) {
        details.link = link;
        return this;
    }

    public PlaylistExpander setExtras(Bundle extras) {
        details.extras = extras;
        return this;
    }

    public PlaylistExpander setLongAudio(boolean longAudio) {
        details.longAudio = longAudio;
        return this;
    }

    public PlaylistExpander setBackgroundMusic(boolean backgroundMusic) {
        details.backgroundMusic = backgroundMusic;
        return this;
    }

    public PlaylistExpander setDefaultFadeOutTime(int defaultFadeOutTime) {
        details.defaultFadeOutTime = defaultFadeOutTime;
        return this;
    }

    /** The station's four index-aligned arrays: file or URL, title, description and type of each track. */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            entries.add(new String[] {files[i], titles[i], descriptions[i], types[i]});
        }
        return this;
    }

    /** The same, from the arrays' resource ids. */
    public PlaylistExpander addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
            int typesResId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    /**
     * Makes the playlist, fetching each playlist entry on this thread. Returns null when an entry
     * can't be fetched or lists no stream, or when the expansion was cancelled.
     */
    public Playlist build() {
        synchronized (this) {
            if (state == CancelState.CANCELLED) {
                return null;
            }
            state = CancelState.RUNNING;
        }
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        try {
            for (String[] entry : entries) {
                if (state == CancelState.CANCELLED) {
                    return null;
                }
                TrackType type = TrackType.fromName(entry[3]);
                if (type == TrackType.PLAYLIST) {
                    List<String> streams = fetchStreams(entry[0]);
                    if (streams.isEmpty()) {
                        throw new IOException("no stream in " + entry[0]);
                    }
                    for (String stream : streams) {
                        items.add(new AudioItem(stream, entry[1], entry[2], TrackType.STREAM));
                    }
                } else {
                    items.add(new AudioItem(entry[0], entry[1], entry[2], type));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            state = CancelState.FAILED;
            return null;
        }
        if (state == CancelState.CANCELLED) {
            return null;
        }
        Playlist playlist = new Playlist(id, name, items, owner, loadMode, currentIndex, playlistMode, repeatMode);
        playlist.description = details.description;
        playlist.imageUrl = details.imageUrl;
        playlist.category = details.category;
        playlist.author = details.author;
        playlist.link = details.link;
        playlist.extras = details.extras;
        playlist.longAudio = details.longAudio;
        playlist.backgroundMusic = details.backgroundMusic;
        playlist.defaultFadeOutTime = details.defaultFadeOutTime;
        state = CancelState.DONE;
        return playlist;
    }

    /** The stream URLs that a .pls (FileN=) or .m3u (lines not starting with #) playlist lists. */
    private static List<String> fetchStreams(String playlistUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(playlistUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        List<String> streams = new ArrayList<String>();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + playlistUrl);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            boolean pls = false;
            for (String line; (line = reader.readLine()) != null;) {
                line = line.trim();
                if (line.equalsIgnoreCase("[playlist]")) {
                    pls = true;
                } else if (pls && line.matches("(?i)File\\d+=.+")) {
                    streams.add(NetworkUtils.resolveUrl(line.substring(line.indexOf('=') + 1).trim(), playlistUrl));
                } else if (!pls && !line.isEmpty() && !line.startsWith("#")) {
                    streams.add(NetworkUtils.resolveUrl(line, playlistUrl));
                }
            }
        } finally {
            connection.disconnect();
        }
        return streams;
    }

    public synchronized void cancel() {
        state = CancelState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    public boolean isPending() {
        return state == CancelState.PENDING;
    }

    public boolean isRunning() {
        return state == CancelState.RUNNING;
    }

    public boolean isDone() {
        return state == CancelState.DONE;
    }
}
