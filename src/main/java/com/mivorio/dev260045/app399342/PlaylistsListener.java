/*
 * Callback interface whose single method receives two lists: playlists and userPlaylists.
 */
package com.mivorio.dev260045.app399342;

import java.util.List;

public interface PlaylistsListener {
    void onListsChanged(List playlists, final List userPlaylists);
}
