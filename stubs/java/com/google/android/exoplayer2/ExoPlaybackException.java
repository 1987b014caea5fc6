/*
 * Stand-in for ExoPlayer 2's ExoPlaybackException: a playback failure, as passed to
 * ExoPlayer.EventListener.onPlayerError.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}
