/*
 * A single static instance owns at most one MediaPlayer at a time. prepare releases any earlier
 * player, builds a new one, routes each MediaPlayer event to whichever listener is set at that
 * moment, and starts playback once preparing ends. The size and position getters return 0 whenever
 * no player exists. pause, resume, seekTo, mute and unMute need a player from prepare, because
 * reset sets it back to null. isListener and isCurrentVideo let a caller check whether the events
 * and the current video belong to it.
 */
package com.velbelio.video;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * The one MediaPlayer that all video views share. The view that prepared the current video is
 * the listener and gets the player's events; the views keep the play state here (0 normal,
 * 1 preparing, 2 paused, 3 playing, 4 completed, 5 error).
 */
public class VideoPlayerManager {

    public interface PlayerCallback {
        void onPrepared();

        void onCompletion();

        /**
         * An autoplayed video reached its end and stays on its last frame, rewound.
         */
        void onPaused();

        void onBufferingUpdate(int percent);

        void onSeekComplete();

        void onError(int what, int extra);

        void onInfo(int what, int extra);

        void onVideoSizeChanged();
    }

    /**
     * Created eagerly with the class, so every getInstance call returns the same object.
     */
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    private MediaPlayer player;
    private VideoBean currentVideo;
    private PlayerCallback listener;
    private boolean autoPlay;
    private boolean wasPlaying;
    /**
     * Changed only through setState and releaseAll. The player's events do not touch it, so
     * callers must keep it in step themselves.
     */
    private int state;

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public boolean isListener(PlayerCallback callback) {
        return listener == callback;
    }

    public boolean isCurrentVideo(VideoBean bean) {
        // Compares by identity, so a different VideoBean with the same url does not count as
        // current.
        return currentVideo != null && currentVideo == bean;
    }

    /**
     * Loads the video into a new player; playback starts as soon as it is prepared.
     */
    public void prepare(VideoBean bean, boolean autoPlay) {
        // Frees the previous player first, so only one MediaPlayer is ever alive and the released
        // one sends no further events.
        release();
        currentVideo = bean;
        this.autoPlay = autoPlay;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts even when autoPlay is false; autoPlay only changes how completion is
                // reported.
                mp.start();
                if (listener != null) listener.onPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener == null) return;
                // Reads the field, which holds the flag passed to the latest prepare call.
                if (VideoPlayerManager.this.autoPlay) {
                    listener.onPaused();
                } else {
                    listener.onCompletion();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) listener.onBufferingUpdate(percent);
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (listener != null) listener.onSeekComplete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) listener.onError(what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (listener != null) listener.onInfo(what, extra);
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) listener.onVideoSizeChanged();
            }
        });
        try {
            player.setDataSource(bean.url);
            // Preparation is asynchronous, so prepare returns at once and onPrepared arrives
            // later. Until then the size getters may report 0.
            player.prepareAsync();
        } catch (IOException e) {
            // On failure the unprepared player stays assigned, and the listener sees an unknown
            // error with an IO code.
            if (listener != null) listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void setDisplay(Surface surface) {
        // With no player the surface is dropped, so it must be set again after prepare.
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        // Clears the flag that saveState set, since playback is running again.
        wasPlaying = false;
        player.start();
    }

    /**
     * Remembers whether the video was playing, for wasPlaying when its view comes back.
     */
    public void saveState() {
        // False when no player exists, so a video that was reset is never reported as playing.
        wasPlaying = player != null && player.isPlaying();
    }

    public boolean wasPlaying() {
        return wasPlaying;
    }

    public void seekTo(long position) {
        // Milliseconds, narrowed to the int that MediaPlayer.seekTo takes.
        player.seekTo((int) position);
    }

    public void mute() {
        player.setVolume(0f, 0f);
    }

    public void unMute() {
        player.setVolume(1f, 1f);
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public int getVideoWidth() {
        return player == null ? 0 : player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoHeight();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Stops the current video and frees the player; the next play prepares again.
     */
    public void reset() {
        if (player != null) {
            player.release();
            // Once the field is null, the getters return 0 and setDisplay does nothing until the
            // next prepare. The listener and state are kept.
            player = null;
        }
        currentVideo = null;
        wasPlaying = false;
    }

    public void release() {
        reset();
    }

    /**
     * Also forgets the listening view.
     */
    public void releaseAll() {
        reset();
        // With the listener dropped, events from a later prepare reach no one until setListener is
        // called again.
        listener = null;
        state = 0;
    }
}
