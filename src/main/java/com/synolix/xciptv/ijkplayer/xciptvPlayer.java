/*
 * Wraps one android.media.MediaPlayer inside a FrameLayout. play(url) discards any previous
 * player, builds a new one and prepares it asynchronously. The view registers itself as the
 * prepared listener, so it can mark itself prepared and start playback before passing the event
 * on. The prepared flag gates resume. While no player exists, queries return 0 and pause, seek and
 * release do nothing.
 */
package com.synolix.xciptv.ijkplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The IJK engine's player view, on android.media.MediaPlayer: play(url) prepares the URL and
 * starts it once prepared; a URL that cannot be opened or played reaches the error listener.
 */
public class xciptvPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private final PlayerControl control = new PlayerControl();
    /**
     * prepared is false from each play until onPrepared runs; resume checks it so start is never
     * called on a player that is still preparing.
     */
    private boolean live, prepared;
    private int scaleType;

    public xciptvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        control.setIMediaPlayerControl(this);
    }

    /** The built-in control; it drives this player until it is detached with null. */
    public PlayerControl getControl() {
        return control;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public xciptvPlayer setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
        return this;
    }

    public xciptvPlayer setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public void play(String url) {
        // Releasing first means only one MediaPlayer is held at a time, and the old stream stops
        // before the new one opens.
        release();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        // The listener is copied onto this player now, so a later setOnErrorListener call only
        // reaches the next play.
        mediaPlayer.setOnErrorListener(errorListener);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A synchronous failure in setDataSource or prepareAsync goes to the same listener as
            // MEDIA_ERROR_UNKNOWN with extra MEDIA_ERROR_IO; the failed player stays in
            // mediaPlayer until the next play or release.
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts here, before the outside listener is told, so that listener always sees
        // a started player.
        prepared = true;
        mp.start();
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    public void pause() {
        // The isPlaying check makes pause do nothing when nothing is playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field makes later position, duration, seek and pause calls return 0 or
            // do nothing, instead of touching a released player.
            mediaPlayer = null;
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    /**
     * Only stores the value and asks for a new layout; getScaleType hands it back unchanged, for
     * example 3 after one zoom from 2 in ControlsTest.
     */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    public int getScaleType() {
        return scaleType;
    }

    /** The control that the view brings; setIMediaPlayerControl(null) detaches it. */
    public static class PlayerControl {
        private xciptvPlayer player;

        public void setIMediaPlayerControl(xciptvPlayer player) {
            this.player = player;
        }
    }
}
