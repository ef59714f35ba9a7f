package com.mivorio.dev260045.app399342;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays a station's playlist for the screens. They bind it to query it and hand it their playlist,
 * and start it with its play (extra TRACK_INDEX), pause, stop, next and previous actions. Asset
 * tracks come from the playlist's asset folder, streams from their URL, both through
 * MediaPlayerWrapper. Every change is broadcast: STATE_CHANGED, TRACK_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, ERROR, and POSITION_CHANGED each second while playing.
 */
public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayerWrapper player;
    private Playlist playlist;
    /** The track given to the player last; null until the first one is played. */
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private String nowPlayingText = "";
    /** A play request for the paused track resumes it; cleared for the next request only. */
    private boolean autoPlay = true;
    private int playerType;

    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            Intent position = newBroadcast("com.mivorio.dev260045.app399342.broadcast.POSITION_CHANGED");
            position.putExtra("com.mivorio.dev260045.app399342.extra.SEEK_POSITION", getPosition());
            sendBroadcast(position);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        player = new MediaPlayerWrapper();
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", playerType);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        playerType = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", playerType);
        if (getPlayAction().equals(action)) {
            if (playlist != null) {
                int index = intent.getIntExtra("com.mivorio.dev260045.app399342.extra.TRACK_INDEX",
                        playlist.getCurrentIndex());
                if (autoPlay && state == PlaybackState.Paused && playlist.getItem(index) == currentItem) {
                    player.start();
                    setState(PlaybackState.Playing);
                } else if (playlist.isValidIndex(index)) {
                    playlist.setCurrentIndex(index);
                    play(playlist.getCurrentItem());
                }
            }
            autoPlay = true;
        } else if (getPauseAction().equals(action)) {
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            player.reset();
            setStopped();
        } else if (getNextAction().equals(action)) {
            if (playlist != null && playlist.next(AdvanceMode.MANUAL)) {
                play(playlist.getCurrentItem());
            }
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null && playlist.previous()) {
                play(playlist.getCurrentItem());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(positionUpdater);
        player.release();
        super.onDestroy();
    }

    /**
     * Asset tracks are opened in the playlist's asset folder, anything else is a URL. A track that
     * can't be opened stops the service with an ERROR broadcast.
     */
    private void play(AudioItem item) {
        player.reset();
        currentItem = item;
        setState(PlaybackState.Preparing);
        sendBroadcast(newBroadcast("com.mivorio.dev260045.app399342.broadcast.TRACK_CHANGED"));
        setNowPlayingText(item.getTitle());
        try {
            if (item.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            player.prepareAsync();
        } catch (IOException e) {
            player.reset();
            setError(item);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A stop while preparing has already left Preparing; the track then stays unplayed.
        if (state == PlaybackState.Preparing) {
            player.start();
            setState(PlaybackState.Playing);
        }
    }

    /** At the end of a track the playlist's repeat mode decides what plays next, if anything. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.next(AdvanceMode.AUTOMATIC)) {
            play(playlist.getCurrentItem());
        } else {
            player.reset();
            setStopped();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        player.reset();
        setError(currentItem);
        return true;
    }

    private void setError(AudioItem item) {
        setStopped();
        Intent error = newBroadcast("com.mivorio.dev260045.app399342.broadcast.ERROR");
        error.putExtra("com.mivorio.dev260045.app399342.extra.ERROR_MESSAGE", getString(R.string.unable_to_play, item.getTitle()));
        sendBroadcast(error);
    }

    private void setStopped() {
        setState(PlaybackState.Stopped);
        setNowPlayingText("");
    }

    /** Position updates run only while Playing. The playlist keeps the state for the screens. */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        handler.removeCallbacks(positionUpdater);
        if (state == PlaybackState.Playing) {
            handler.post(positionUpdater);
        }
        Intent changed = newBroadcast("com.mivorio.dev260045.app399342.broadcast.STATE_CHANGED");
        changed.putExtra("com.mivorio.dev260045.app399342.extra.STATE", state.name());
        changed.putExtra("com.mivorio.dev260045.app399342.extra.PLAYER_TYPE", playerType);
        sendBroadcast(changed);
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        Intent changed = newBroadcast("com.mivorio.dev260045.app399342.broadcast.NOW_PLAYING_TEXT_CHANGED");
        changed.putExtra("com.mivorio.dev260045.app399342.extra.NOW_PLAYING_TEXT", text);
        sendBroadcast(changed);
    }

    private static Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    public String getPlayAction() {
        return "com.mivorio.dev260045.app399342.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev260045.app399342.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev260045.app399342.audio.action.STOP";
    }

    public String getNextAction() {
        return "com.mivorio.dev260045.app399342.audio.action.NEXT";
    }

    public String getPreviousAction() {
        return "com.mivorio.dev260045.app399342.audio.action.PREVIOUS";
    }

    public PlaybackState getState() {
        return state;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** The playlist's modes and current index are the ones the service then plays by. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Tells screens that show the playlist just set what the service is doing. */
    public void refresh() {
        setState(state);
        setNowPlayingText(nowPlayingText);
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /** The position in the current track in ms, -1 while stopped. */
    public int getPosition() {
        return state == PlaybackState.Stopped ? -1 : player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** True until the first track is played, and again after release. */
    public boolean isIdle() {
        return currentItem == null;
    }

    public boolean isStreaming() {
        return currentItem != null && currentItem.getType().isLiveStream();
    }

    /** Stops and lets go of the current track, with a fresh player for the next one. */
    public void release() {
        player.recreatePlayer();
        currentItem = null;
        setStopped();
    }
}
