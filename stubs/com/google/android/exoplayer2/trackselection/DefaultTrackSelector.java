// Stand-in for ExoPlayer 2: the usual track selector.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

	public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
	}
}
