// Stand-in for the Meicam (NvStreaming) video SDK: a clip on an audio track.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsAudioClip extends NvsClip {

	private final List<String> fxNames = new ArrayList<String>();

	NvsAudioClip(NvsTrack<?> track, String filePath, long fileDuration, long trimIn, long trimOut) {
		super(track, filePath, fileDuration, trimIn, trimOut);
	}

	/** Adds a built-in audio effect by name. */
	public Object appendFx(String fxName) {
		fxNames.add(fxName);
		return fxName;
	}
}
