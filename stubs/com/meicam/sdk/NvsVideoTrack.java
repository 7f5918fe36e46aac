// Stand-in for the Meicam (NvStreaming) video SDK: a video track.
package com.meicam.sdk;

public class NvsVideoTrack extends NvsTrack<NvsVideoClip> {

	@Override
	NvsVideoClip newClip(String filePath, long fileDuration, long trimIn, long trimOut) {
		return new NvsVideoClip(this, filePath, fileDuration, trimIn, trimOut);
	}
}
