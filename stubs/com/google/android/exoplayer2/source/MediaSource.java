// Stand-in for ExoPlayer 2: what a player plays.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
