/*
 * Handles Radio75022_PlaylistManager's broadcasts for the Radio75022 activity. On PLAYLIST_LOADED
 * and PLAYLIST_EXPANDED it takes the manager's current playlist, forces repeat off, keeps the
 * screen's playlist mode, syncs the playlist into AudioService and rebinds the list. It hands the
 * playlist to the service again when the service was playing this playlist or held none. Only the
 * loaded path saves the playlist and refreshes the playback controls. Only the expanded path hides
 * the refresh spinner, and it does so even when no playlist came back. A failed load falls back to
 * expanding.
 */
package com.mivorio.dev260045.app399342;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio75022$PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio75022 activity;

   public Radio75022$PlaylistManagerReceiver(Radio75022 radio75022) {
      super();
      this.activity = radio75022;
   }

   @Override
   public void onReceive(Context context,
         Intent intent) {

      final String action = intent.getAction();
      if ("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

         // Decided before the local playlist is replaced, because afterwards the comparison would
         // be against the new playlist. A service with no playlist counts as playing this one.
         boolean isPlayingPlaylist = false;
         if (activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.matches(activity.playlist)) {
               isPlayingPlaylist = true;
            }
         }
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist newPlaylist = Radio75022_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null) {

            // The manager's instance becomes the screen's playlist. Repeat is reset to OFF each
            // time, while the shuffle or sequential mode read just above is kept.
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);

            activity.syncServicePlaylist(activity.playlist);

            ListView lv = activity.getListView();
            activity.updateListView(lv);

            // Sends a SAVE request back to the manager. Its PLAYLIST_SAVED reply is ignored below.
            activity.savePlaylist();

            if (isPlayingPlaylist) {
               // isPlayingPlaylist can only be true when audioService was non-null above, so no
               // null check is needed here.
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            activity.updatePlaybackUi();
            // Restarts the blinking time only when the service is paused on this playlist. The
            // null check covers the case where timeBlink is absent.
            if (activity.audioService != null && activity.isPlayingPlaylist()) {
               if (activity.audioService.getState() == PlaybackState.Paused) {
                  if (activity.timeBlink != null) {
                     activity.timeBlink.start();
                  }
               }
            }
         }
      }
      else if ("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // The manager had no stored playlist to load, so one is built and expanded from the
         // resource arrays instead; expandPlaylist also shows the spinner.
         activity.expandPlaylist();
      }
      else if ("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         // nothing to do
      }
      else if ("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

         boolean isPlayingPlaylist = false;
         if (activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.matches(activity.playlist)) {
               isPlayingPlaylist = true;
            }
         }
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist newPlaylist = Radio75022_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null) {

            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);

            // The expanded path does not save here. expandPlaylist asks the manager to save after
            // expanding.
            activity.syncServicePlaylist(activity.playlist);

            ListView lv = activity.getListView();
            activity.updateListView(lv);

            if (isPlayingPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }

         }
         // Runs whether or not a playlist came back, so the spinner never stays on after an
         // expansion reply.
         activity.hideRefreshProgress();
      }
      else if ("com.mivorio.dev260045.app399342.Radio75022.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusCode = intent.getStringExtra("com.mivorio.dev260045.app399342.PlaylistManager.extra.STATUS");
         if (statusCode != null) {
            // valueOf throws IllegalArgumentException when the extra is not the name of a
            // PlaylistStatus constant. Every status other than ERROR_EXPANDING is ignored.
            PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
            switch (status) {
               case ERROR_EXPANDING:
                  activity.hideRefreshProgress();
                  break;
               default:
                  break;

            }

         }
      }

   }
}
