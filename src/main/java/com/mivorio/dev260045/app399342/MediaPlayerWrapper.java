/*
 * Wraps an Android MediaPlayer and tracks its lifecycle in a PlayerState, so calls can be checked
 * before they reach the player. Most commands first record themselves through updateAction, then
 * ask PlayerAction whether they are allowed in the current state, and throw IllegalStateException
 * if not; on success they call the player and move the state on. Asynchronous transitions come
 * from the three internal listeners, which set PREPARED, PLAYBACK_COMPLETED or ERROR and then
 * forward to optional listeners held here. For http, https and rtsp paths it also keeps its own
 * clock to estimate position while the player still reports zero.
 */
package com.mivorio.dev260045.app399342;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper
{
    /**
     * The internal listeners are built before the player so they can be attached at once;
     * recreatePlayer reattaches these same three instances to each new player.
     */
    MediaPlayerWrapper()
    {
        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        internalPreparedListener = new InternalPreparedListener(this);
        internalCompletionListener = new InternalCompletionListener(this);
        internalErrorListener = new InternalErrorListener(this);
        player = new MediaPlayer();
        state = PlayerState.IDLE;
        action = PlayerAction.NONE;
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
    }

    private boolean isPreparing()
    {
        return state == PlayerState.PREPARING;
    }

    /**
     * Swaps in a fresh MediaPlayer and returns to IDLE with no data source and a zeroed stream
     * clock. A player caught mid-preparation is released by a PlayerReleaser on a new thread
     * rather than on the caller's thread. A null player, as release() leaves it, is skipped, so
     * this can bring a released wrapper back. Internal listeners are always reattached; optional
     * ones only when set.
     */
    public final void recreatePlayer()
    {
        if(isPreparing())
            (new Thread(new PlayerReleaser(player))).start();
        else
        if(player != null)
            player.release();
        player = new MediaPlayer();
        setState(PlayerState.IDLE);
        action = PlayerAction.NONE;
        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        positionOffsetMillis = 0L;
        startTimeMillis = 0L;
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        if(bufferingUpdateListener != null)
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
        if(infoListener != null)
            player.setOnInfoListener(infoListener);
        if(seekCompleteListener != null)
            player.setOnSeekCompleteListener(seekCompleteListener);
        if(videoSizeChangedListener != null)
            player.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }

    public final void setVolume(float leftVolume, float rightVolume)
    {
        updateAction(PlayerAction.SET_VOLUME);
        if(!isActionAllowed(PlayerAction.SET_VOLUME))
        {
            throw new IllegalStateException();
        } else
        {
            player.setVolume(leftVolume, rightVolume);
            return;
        }
    }

    public final void seekTo(int msec)
    {
        updateAction(PlayerAction.SEEK_TO);
        if(!isActionAllowed(PlayerAction.SEEK_TO))
        {
            throw new IllegalStateException();
        } else
        {
            player.seekTo(msec);
            // For a stream the seek target becomes the new offset, and the clock restarts now only
            // when STARTED; otherwise startTimeMillis is 0, so pause and getCurrentPosition add no
            // elapsed time. Example: seekTo(30000) while STARTED sets the offset to 30000 and the
            // start to the current time.
            if(streaming)
            {
                positionOffsetMillis = msec;
                startTimeMillis = state == PlayerState.STARTED ? System.currentTimeMillis() : 0L;
            }
            return;
        }
    }

    /**
     * Only actions whose isTracked() is true are stored; any other action leaves the last stored
     * one in place.
     */
    final void updateAction(PlayerAction newAction)
    {
        if(newAction.isTracked())
            action = newAction;
    }

    final void setState(PlayerState newState)
    {
        if(newState != state)
        {
            state = newState;
        }
    }

    public final void setDataSource(String path)
        throws IOException
    {
        updateAction(PlayerAction.SET_DATA_SOURCE);
        // Checked directly against IDLE rather than through isActionAllowed, so a second data
        // source needs reset() or recreatePlayer() first.
        if(state != PlayerState.IDLE)
            throw new IllegalStateException();
        try
        {
            player.setDataSource(path);
            dataSourceType = DataSourceType.PATH_OR_URL;
            dataSource = path;
            setState(PlayerState.INITIALIZED);
            // Must come after the INITIALIZED step: isRemoteSource only counts active states, so
            // computing it while still IDLE would always give false.
            streaming = isRemoteSource();
        }
        catch(IllegalArgumentException e)
        {
            // A failed set leaves the wrapper in ERROR and rethrows the same exception to the
            // caller.
            setState(PlayerState.ERROR);
            throw e;
        }
        catch(IllegalStateException e)
        {
            setState(PlayerState.ERROR);
            throw e;
        }
        catch(IOException e)
        {
            setState(PlayerState.ERROR);
            throw e;
        }
    }

    /**
     * The same for a part of a file, such as an asset's. Such a source is never a stream.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length)
        throws IOException
    {
        updateAction(PlayerAction.SET_DATA_SOURCE);
        if(state != PlayerState.IDLE)
            throw new IllegalStateException();
        try
        {
            player.setDataSource(fd, offset, length);
            dataSourceType = DataSourceType.FILE_DESCRIPTOR;
            dataSource = "";
            setState(PlayerState.INITIALIZED);
            streaming = false;
        }
        catch(IOException e)
        {
            setState(PlayerState.ERROR);
            throw e;
        }
        catch(RuntimeException e)
        {
            setState(PlayerState.ERROR);
            throw e;
        }
    }

    /**
     * The internal prepared listener moves the state on to PREPARED.
     */
    public final void prepareAsync()
    {
        updateAction(PlayerAction.PREPARE_ASYNC);
        if(!isActionAllowed(PlayerAction.PREPARE_ASYNC))
        {
            throw new IllegalStateException();
        } else
        {
            // The state becomes PREPARING before the call, so the PREPARED that the internal
            // listener sets later is not overwritten by it.
            setState(PlayerState.PREPARING);
            player.prepareAsync();
            return;
        }
    }

    public final void start()
    {
        updateAction(PlayerAction.START);
        if(!isActionAllowed(PlayerAction.START))
        {
            throw new IllegalStateException();
        } else
        {
            player.start();
            // For streams the clock starts; the time played before a pause stays in the offset.
            if(streaming)
                startTimeMillis = System.currentTimeMillis();
            // Reached only when player.start() returned, so a start that throws leaves the earlier
            // state.
            setState(PlayerState.STARTED);
            return;
        }
    }

    public final void setLooping(boolean looping)
    {
        updateAction(PlayerAction.SET_LOOPING);
        if(!isActionAllowed(PlayerAction.SET_LOOPING))
        {
            throw new IllegalStateException();
        } else
        {
            player.setLooping(looping);
            return;
        }
    }

    /**
     * True for INITIALIZED, PREPARING, PREPARED, PAUSED and PLAYBACK_COMPLETED, and in any state
     * where IS_PLAYING is allowed and the player reports playing. It goes through isPlaying, which
     * also passes IS_PLAYING to updateAction.
     */
    public final boolean isActive()
    {
        return isPlaying() || isPaused() || state == PlayerState.INITIALIZED || state == PlayerState.PREPARING || state == PlayerState.PREPARED || state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isActionAllowed(PlayerAction requestedAction)
    {
        return requestedAction.isAllowedIn(state);
    }

    public final boolean isRemoteSource()
    {
        boolean remote = true;
        if(!isActive() || dataSourceType != DataSourceType.PATH_OR_URL)
            remote = false;
        if(remote)
        {
            String source = dataSource;
            if(source == null || (source.length() <= 4 || !"http:".equalsIgnoreCase(source.substring(0, 5))) && (source.length() <= 5 || !"https:".equalsIgnoreCase(source.substring(0, 6))) && (source.length() <= 4 || !"rtsp:".equalsIgnoreCase(source.substring(0, 5))))
                remote = false;
        }
        return remote;
    }

    public final boolean isPlaying()
    {
        updateAction(PlayerAction.IS_PLAYING);
        // Returns false without touching the player when IS_PLAYING is not allowed in the current
        // state.
        return isActionAllowed(PlayerAction.IS_PLAYING) ? player.isPlaying() : false;
    }

    public final boolean isPaused()
    {
        return state == PlayerState.PAUSED;
    }

    public final void pause()
    {
        updateAction(PlayerAction.PAUSE);
        if(!isActionAllowed(PlayerAction.PAUSE))
        {
            throw new IllegalStateException();
        } else
        {
            player.pause();
            // Folds the time played since the clock started into the offset, then stops the clock.
            // Example: offset 30000 with a start 5000 ms ago gives offset 35000 and start 0; the
            // startTimeMillis check keeps a repeated pause from adding time twice.
            if(streaming && startTimeMillis > 0L)
            {
                positionOffsetMillis = positionOffsetMillis + (System.currentTimeMillis() - startTimeMillis);
                startTimeMillis = 0L;
            }
            setState(PlayerState.PAUSED);
            return;
        }
    }

    /**
     * Not gated by isActionAllowed: the player is reset from any state and the wrapper returns to
     * IDLE. The streaming flag itself stays as it is until the next setDataSource.
     */
    public final void reset()
    {
        updateAction(PlayerAction.RESET);
        player.reset();
        if(streaming)
        {
            startTimeMillis = 0L;
            positionOffsetMillis = 0L;
        }
        setState(PlayerState.IDLE);
    }

    public final synchronized void release()
    {
        // Captured before RELEASING is set, because isPreparing reads the very state the next
        // lines change.
        boolean wasPreparing = isPreparing();
        updateAction(PlayerAction.RELEASE);
        setState(PlayerState.RELEASING);
        if(wasPreparing)
            (new Thread(new PlayerReleaser(player))).start();
        else
            player.release();
        setState(PlayerState.RELEASED);
        // recreatePlayer skips a null player, so it can still follow this call.
        player = null;
    }

    /**
     * Returns 0 when the action is not allowed, and the player's own value for non-streams. For a
     * stream, a zero from the player is replaced by the offset plus the time since start when
     * either is set. The first non-zero value ends the estimate until the next setDataSource, by
     * clearing the clock and the streaming flag. Example: offset 35000 with a stopped clock
     * returns 35000.
     */
    public final int getCurrentPosition()
    {
        updateAction(PlayerAction.GET_CURRENT_POSITION);
        int position;
        if(isActionAllowed(PlayerAction.GET_CURRENT_POSITION)) 
        {
            if(streaming)
            {
                position = player.getCurrentPosition();
                if(position == 0)
                {
                    // the stream reports no position yet, so estimate it from the tracked times
                    if(positionOffsetMillis > 0L || startTimeMillis > 0L)
                    {
                        long offset = positionOffsetMillis;
                        long elapsed;
                        if(startTimeMillis > 0L)
                            elapsed = System.currentTimeMillis() - startTimeMillis;
                        else
                            elapsed = 0L;
                        position = (int)(elapsed + offset);
                    }
                } else
                {
                    positionOffsetMillis = 0L;
                    startTimeMillis = 0L;
                    streaming = false;
                }
            } else
            {
                return player.getCurrentPosition();
            }
        } else
        {
            return 0;
        }
        return position;
    }

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    /**
     * Package-private, like the error and prepared listeners, so the internal listeners can
     * forward to them; null means no forwarding.
     */
    MediaPlayer.OnCompletionListener completionListener;
    DataSourceType dataSourceType;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnCompletionListener internalCompletionListener;
    private MediaPlayer.OnPreparedListener internalPreparedListener;
    private PlaybackListener playbackListener;
    MediaPlayer player;
    MediaPlayer.OnPreparedListener preparedListener;
    private StatusListener statusListener;
    /**
     * True when the current path source is remote; turns on the position clock in seekTo, start,
     * pause, reset and getCurrentPosition.
     */
    boolean streaming;
    /**
     * Stream position before the running stretch, and the wall-clock time that stretch began; a
     * startTimeMillis of 0 means the clock is stopped.
     */
    long positionOffsetMillis, startTimeMillis;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    PlayerHolder holder;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnErrorListener internalErrorListener;
    /**
     * Volatile, so a write made on one thread, for example in a listener callback, is seen by
     * reads on other threads.
     */
    volatile PlayerState state;
    /**
     * The path given to setDataSource(String); empty when there is none or when the source is a
     * file descriptor.
     */
    String dataSource;
    volatile PlayerAction action;
}
