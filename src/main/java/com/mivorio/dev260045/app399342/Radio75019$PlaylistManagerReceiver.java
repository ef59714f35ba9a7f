/*
 * Applies results from the Radio75019 playlist manager service to the screen. On PLAYLIST_LOADED
 * or PLAYLIST_EXPANDED it takes the manager's static current playlist, resets repeat to off and
 * keeps the screen's playlist order. It then syncs with AudioService and rebinds the list, and
 * hands the new list to the service when the service held the old list or none.
 * PLAYLIST_NOT_LOADED triggers expandPlaylist, whose result returns here. An expand result or an
 * ERROR_EXPANDING status clears the refresh spinner.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio75019$PlaylistManagerReceiver
        extends BroadcastReceiver
{
    final Radio75019 radio;

    public Radio75019$PlaylistManagerReceiver(Radio75019 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // decided against the previous playlist, before it is replaced
            boolean inService = radio.audioService != null
                    &&  (radio.audioService.getPlaylist() == null  ||  radio.audioService.getPlaylist().matches(radio.playlist));

            // Repeat is reset to OFF for each new list. The order is read from the old playlist
            // before it is replaced, so a shuffle choice carries over.
            RepeatMode holdRepeatMode = RepeatMode.OFF;
            PlaylistMode holdPlaylistMode = radio.getPlaylistOrder();
            // The manager's static current playlist; when it is null, nothing is replaced.
            Playlist newPlaylist = Radio75019_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(holdRepeatMode);
                radio.playlist.setPlaylistMode(holdPlaylistMode);
                // Syncing runs after radio.playlist is replaced, since syncWithService compares
                // the service's list with that field.
                radio.syncWithService(radio.playlist);

                radio.setupListAdapter(radio.getListView());

                // Only a loaded list is saved here; an expanded list was requested with
                // SAVE_AFTER_EXPANDING.
                radio.savePlaylist();

                // The service gets the new list only if it held the old one or none.
                if (inService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                radio.refreshPlaybackUi();
                // A paused track's timer is stopped, so the time stays still after
                // refreshPlaybackUi.
                if (radio.audioService != null  &&  radio.isPlayingThisPlaylist()
                        &&  radio.audioService.getState() == PlaybackState.Paused)
                {
                    radio.stopProgressTimer();
                }
            }
        }
        else if ("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // When nothing was loaded, the playlist is expanded instead; that result returns here
            // as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same steps as the load branch, but without saving.
            boolean inService = radio.audioService != null
                    &&  (radio.audioService.getPlaylist() == null  ||  radio.audioService.getPlaylist().matches(radio.playlist));

            RepeatMode holdRepeatMode = RepeatMode.OFF;
            PlaylistMode holdPlaylistMode = radio.getPlaylistOrder();
            Playlist newPlaylist = Radio75019_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(holdRepeatMode);
                radio.playlist.setPlaylistMode(holdPlaylistMode);
                radio.syncWithService(radio.playlist);

                radio.setupListAdapter(radio.getListView());

                if (inService)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }

            // The spinner is hidden even when no playlist came back.
            radio.hideProgressIndicator();
        }
        else if (!"com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                &&  "com.mivorio.dev260045.app399342.Radio75019.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // Only ERROR_EXPANDING hides the spinner. A missing status does nothing, and an
            // unknown name makes valueOf throw.
            String statusName = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                    case ERROR_EXPANDING:
                    {
                        radio.hideProgressIndicator();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }
}
