// Stand-in for ExoPlayer 2: a player with no decoder behind it: it keeps the source, position, speed and play/pause state it is given and plays no sound.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

	private MediaSource source;
	private boolean playWhenReady;
	private long positionMs;
	private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
	private boolean released;

	SimpleExoPlayer() {
	}

	public void prepare(MediaSource mediaSource) {
		source = mediaSource;
		positionMs = 0;
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
	}

	public void seekTo(long positionMs) {
		this.positionMs = Math.max(0, positionMs);
	}

	public long getCurrentPosition() {
		return positionMs;
	}

	/** Length of the source in ms; 0, as nothing is decoded here. */
	public long getDuration() {
		return 0;
	}

	public void setPlaybackParameters(PlaybackParameters params) {
		playbackParameters = params == null ? new PlaybackParameters(1f, 1f) : params;
	}

	public void release() {
		released = true;
		playWhenReady = false;
		source = null;
	}
}
