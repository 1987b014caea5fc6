/*
 * Stand-in for ExoPlayer 2's TrackGroupArray (the tracks of the media); only the type is used here.
 */
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
