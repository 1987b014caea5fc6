/*
 * Stand-in for ExoPlayer 2's DataSource (reads media bytes) and its Factory; only the types are
 * used here.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
