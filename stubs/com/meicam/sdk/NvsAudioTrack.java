// Stand-in for the Meicam (NvStreaming) video SDK: an audio track.
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack<NvsAudioClip> {

	@Override
	NvsAudioClip newClip(String filePath, long fileDuration, long trimIn, long trimOut) {
		return new NvsAudioClip(this, filePath, fileDuration, trimIn, trimOut);
	}
}
