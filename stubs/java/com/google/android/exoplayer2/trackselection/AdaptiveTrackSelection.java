/*
 * Stand-in for ExoPlayer 2's AdaptiveTrackSelection; the stand-in player has one track, so its
 * Factory only stands in the chain of constructors.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
