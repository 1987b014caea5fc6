/*
 * Stand-in for ExoPlayer 2's HlsMediaSource: an HLS stream whose playlist is at a Uri.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class HlsMediaSource implements MediaSource {

    /** Stand-in for the listener of loading events; the stand-in player reports none. */
    public interface EventListener {
    }

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          EventListener eventListener) {
    }
}
