/*
 * Saves a Playlist as a JSON object in a private app file and reads it back. save writes the time
 * of saving, id, name, owner, current index and each track's uri, title, description and type
 * name. load reads the whole file, parses it and keeps the object and its timestamp, and
 * getPlaylist then builds a Playlist from that object, so load must have succeeded first. state
 * goes from RUNNING to DONE or FAILED, and a CANCELLED set from another thread ends load's read
 * loop.
 */
package com.mivorio.dev260045.app399342;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a Playlist as JSON to a file of the app's and loads it back with the time it was saved.
 * A playlist manager may set state to CANCELLED from another thread while it works.
 */
public final class PlaylistStore {
    /**
     * Volatile so that a CANCELLED written by another thread is seen by the read loop in load.
     */
    public volatile CancelState state = CancelState.PENDING;
    /** When the loaded playlist was saved, in ms. */
    public long timestamp;
    private Playlist playlist;
    private JSONObject json;

    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Reads the file; FileNotFoundException when there is none, IOException when it is no saved playlist. */
    public void load(Context context, String filename) throws IOException {
        state = CancelState.RUNNING;
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Cancellation is checked after each read of up to 4096 bytes. Once it is seen, load
            // returns without parsing, so json and timestamp keep their earlier values.
            for (int bytesRead; (bytesRead = in.read(buffer)) != -1 && state != CancelState.CANCELLED;) {
                out.write(buffer, 0, bytesRead);
            }
            if (state == CancelState.CANCELLED) {
                return;
            }
            // A parse error or a missing timestamp raises JSONException, which the catch below
            // turns into an IOException and a FAILED state.
            json = new JSONObject(out.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            state = CancelState.DONE;
        } catch (JSONException e) {
            state = CancelState.FAILED;
            throw new IOException("not a saved playlist: " + filename, e);
        } finally {
            in.close();
        }
    }

    public void save(Context context, String filename) throws IOException {
        state = CancelState.RUNNING;
        try {
            JSONObject object = new JSONObject();
            // The current time in ms since the epoch; load hands it back as timestamp.
            object.put("timestamp", System.currentTimeMillis());
            object.put("id", playlist.getId());
            object.put("name", playlist.getName());
            object.put("owner", playlist.getOwner());
            object.put("currentIndex", playlist.getCurrentIndex());
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().name()));
            }
            object.put("tracks", tracks);
            // The JSON is fully built before the file is opened, so a JSONException leaves any
            // earlier file untouched. MODE_PRIVATE replaces a file of the same name.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(object.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            state = CancelState.DONE;
        } catch (JSONException e) {
            state = CancelState.FAILED;
            throw new IOException(e);
        }
    }

    /** The playlist that load read; its modes start as SEQUENTIAL and OFF, which the screens then set. */
    public Playlist getPlaylist(Context context) {
        try {
            JSONArray array = json.getJSONArray("tracks");
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject track = array.getJSONObject(i);
                tracks.add(new AudioItem(track.getString("uri"), track.getString("title"),
                        track.getString("description"), TrackType.valueOf(track.getString("type"))));
            }
            // id and currentIndex must be present, while name and owner fall back to null. A
            // missing required key makes this return null with state FAILED.
            return new Playlist(json.getString("id"), json.optString("name", null), tracks,
                    json.optString("owner", null), PlaylistLoadMode.AUTOMATIC, json.getInt("currentIndex"),
                    PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        } catch (JSONException e) {
            state = CancelState.FAILED;
            return null;
        }
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == CancelState.FAILED;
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
