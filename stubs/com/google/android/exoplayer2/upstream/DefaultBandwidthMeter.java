// Stand-in for ExoPlayer 2: estimates the bandwidth.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
