// Stand-in for ExoPlayer 2: reads media data.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

	interface Factory {
	}
}
