/*
 * Stand-in for ExoPlayer 2's PlaybackParameters (speed and pitch); only the type is used here.
 */
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
