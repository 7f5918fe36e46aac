// Stand-in for ExoPlayer 2: makes data sources for files, assets and http.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

	private final String userAgent;

	public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
		this.userAgent = userAgent;
	}
}
