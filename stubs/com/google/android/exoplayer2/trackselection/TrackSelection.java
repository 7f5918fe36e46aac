// Stand-in for ExoPlayer 2: a choice of tracks to play.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

	interface Factory {
	}
}
