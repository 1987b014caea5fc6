/*
 * Stand-in for ExoPlayer 2's Timeline (the structure of the media played); only the type is used
 * here.
 */
package com.google.android.exoplayer2;

public class Timeline {
}
