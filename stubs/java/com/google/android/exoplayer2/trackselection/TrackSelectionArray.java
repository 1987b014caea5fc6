/*
 * Stand-in for ExoPlayer 2's TrackSelectionArray (the selected tracks); only the type is used here.
 */
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
