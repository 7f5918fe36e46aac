// Stand-in for ExoPlayer 2: a track choice that adapts to the bandwidth.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection implements TrackSelection {

	public static final class Factory implements TrackSelection.Factory {
		public Factory(DefaultBandwidthMeter bandwidthMeter) {
		}
	}
}
