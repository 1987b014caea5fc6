/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer: a player that decodes nothing but goes through
 * ExoPlayer's states on the main looper, so a run or Robolectric's clock drives it. prepare()
 * enters STATE_BUFFERING, STATE_READY follows after 500 ms; while ready and playWhenReady the media
 * plays, and after 5000 ms of playing the player enters STATE_ENDED. Listeners hear each state
 * through onPlayerStateChanged.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    private static final long BUFFERING_MS = 500;
    private static final long DURATION_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();

    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    /** Milliseconds played before playStartedAt. */
    private long position;
    /** Uptime at which the current stretch of playing began, -1 while not playing. */
    private long playStartedAt = -1;

    private final Runnable ended = new Runnable() {
        @Override
        public void run() {
            playStartedAt = -1;
            position = DURATION_MS;
            enterState(STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        playStartedAt = -1;
        position = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                enterState(STATE_BUFFERING);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enterState(STATE_READY);
                if (playWhenReady) {
                    startPlaying();
                }
            }
        }, BUFFERING_MS);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                startPlaying();
            } else {
                stopPlaying();
            }
        }
        notifyState();
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        playStartedAt = -1;
        position = 0;
        if (playbackState != STATE_IDLE) {
            enterState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playStartedAt = -1;
        playbackState = STATE_IDLE;
    }

    private void startPlaying() {
        playStartedAt = SystemClock.uptimeMillis();
        handler.postDelayed(ended, DURATION_MS - position);
    }

    private void stopPlaying() {
        if (playStartedAt >= 0) {
            position += SystemClock.uptimeMillis() - playStartedAt;
            playStartedAt = -1;
        }
        handler.removeCallbacks(ended);
    }

    private void enterState(int state) {
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
