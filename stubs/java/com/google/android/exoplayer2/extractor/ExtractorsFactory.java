/*
 * Stand-in for ExoPlayer 2's ExtractorsFactory (makes the container parsers of a media source);
 * only the type is used here.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
