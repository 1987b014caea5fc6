/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayerView: the view a player shows in. The stand-in player
 * renders no frames and the view has no controls of its own, so its player and controller calls
 * change nothing.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
    }

    public void setUseController(boolean useController) {
    }

    public void hideController() {
    }
}
