/*
 * Reacts to playlist-manager broadcasts by installing the loaded or expanded playlist into the
 * screen, redrawing the list and handing the new list to the audio service. The loaded and
 * expanded paths take the same steps. They note whether the service playlist is absent or matches
 * the old one, take the manager's current playlist, reset its repeat mode to off while keeping the
 * screen's playlist mode, carry the playing track over, then update the adapter. Only the loaded
 * path saves the list and refreshes the playback widgets, and only the expanded path hides the
 * refresh spinner. A not-loaded broadcast starts an expansion, whose result later arrives here as
 * an expanded broadcast.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio75039$PlaylistManagerReceiver extends BroadcastReceiver {

    // Enclosing instance
    final Radio75039 activity;

    /**
     * Keeps the screen whose playlist, service handle and widgets this receiver replaces and
     * updates; the screen registers it in onStart and unregisters it in onStop.
     */
    public Radio75039$PlaylistManagerReceiver(final Radio75039 outerClass) {
        this.activity = outerClass;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The action tells which message has been posted
        final String intentAction = intent.getAction();

        // Test for different messages

        if ("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(intentAction)) {

            // Remember whether the service is playing this activity's playlist
            boolean isPlayingPlaylist = false;
            // The match is tested against the playlist the screen held before the new one is
            // installed. A service with no playlist yet also counts, so it is given the new list
            // further down.
            if (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().matches(activity.playlist))) {
                isPlayingPlaylist = true;
            }

            // Default settings for newly found playlist
            final RepeatMode repeatMode = RepeatMode.OFF;
            // The mode is read before activity.playlist is replaced, so the screen's current
            // shuffle setting carries over to the new list. getPlaylistMode falls back to the
            // service's mode, or to SEQUENTIAL, when the screen has no playlist.
            final PlaylistMode currentMode = activity.getPlaylistMode();

            // Grab the loaded playlist
            final Playlist newPlaylist = Radio75039_PlaylistManager
                    .getCurrentPlaylist();
            // A null playlist from the manager leaves the screen's list, adapter and service
            // untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(currentMode);

                // Copy over current track data
                updateServicePlaylist(activity.playlist);

                // Update the UI
                final ListView list = activity.getListView();
                // Besides swapping the playlist into the adapter, updateListAdapter restores the
                // saved scroll position and, on a fresh start, may start playing track 0.
                activity.updateListAdapter(list);

                // Save it
                activity.savePlaylist();

                // This uses the match captured before the replacement, so it depends on the old
                // list and not on the one just installed.
                if (isPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Make sure the UI is up to date
                activity.refreshPlaybackUi();

                // When playback is paused timed updates don't happen
                if (activity.audioService != null &&
                        activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.timeBlink != null) {
                        activity.timeBlink.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(intentAction)) {
            // Expand the playlist
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(intentAction)) {

            // Same capture as for a loaded list. Unlike that path, the expanded list is not saved
            // here, because expandPlaylist asks the manager to save after expanding.
            boolean isPlayingPlaylist = false;
            if (activity.audioService != null
                    && (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().matches(activity.playlist))) {
                isPlayingPlaylist = true;
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode currentMode = activity.getPlaylistMode();

            // Grab the expanded playlist
            final Playlist newPlaylist = Radio75039_PlaylistManager
                    .getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(currentMode);

                // Copy over current track data
                updateServicePlaylist(activity.playlist);

                // Update the UI
                final ListView list = activity.getListView();
                activity.updateListAdapter(list);

                if (isPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Stop the activity indicator
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
        } else if ("com.mivorio.dev260045.app399342.Radio75039.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            // The status extra names a PlaylistStatus constant. An unknown name ends handling
            // without any change, and only ERROR_EXPANDING has an effect, which is to stop the
            // spinner that expandPlaylist started.
            final String statusStr = intent
                    .getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                final PlaylistStatus playlistStatus;
                try {
                    playlistStatus = PlaylistStatus.valueOf(statusStr);
                } catch (final IllegalArgumentException e) {
                    return;
                }
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        // Stop the spinner
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Gives the new playlist to the audio service while keeping the service's current track
     * selected in it. If the service has no playlist, the new list is handed over without any
     * index or state being copied. If the service's list is another object that still matches, the
     * kept index is the old current index when that slot still holds the playing item. Otherwise
     * it is the playing item's index in the new list, found by equality and then by URI. A service
     * list that does not match makes the method return before the service is updated.
     */
    private void updateServicePlaylist(final Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            final Playlist oldServicePlaylist = activity.audioService.getPlaylist();

            if (oldServicePlaylist != null) {
                Playlist.getEmpty();
                if (!oldServicePlaylist.equals(activity.playlist)) {
                    // Only carry over the current track if the service plays this playlist
                    if (!oldServicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // -1 means no track to keep. It survives only when no playing item is found,
                    // and then isValidIndex stops it from being set.
                    int keepIndex = -1;
                    final int oldIndex = oldServicePlaylist.getCurrentIndex();

                    // If the current track is played then use the current index
                    if (oldIndex != -1
                            && java.util.Objects.equals(
                                    oldServicePlaylist.getItem(oldIndex),
                                    activity.audioService.getCurrentItem())) {
                        keepIndex = oldIndex;
                    } else {
                        // Look the playing item up in the new playlist
                        final AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Example: the old index 3 no longer holds the playing item because
                            // the list was reordered, and the item now sits at 5, so indexOf
                            // returns 5. If the item is a new object with the same URI, indexOfUri
                            // finds it instead.
                            keepIndex = newPlaylist.indexOf(currentItem);
                            if (keepIndex == -1) {
                                keepIndex = newPlaylist
                                        .indexOfUri(currentItem.getUri());
                            }
                        }
                    }
                    // Make sure the current track is still selected
                    if (newPlaylist.isValidIndex(keepIndex)) {
                        newPlaylist.setCurrentIndex(keepIndex);
                    }
                }
                // Whenever the service had a playlist, its playback state is copied into the new
                // list, including when that playlist is the same object.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            // Update the service
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }
}
