// Stand-in for the Meicam (NvStreaming) video SDK: the sound format of a timeline.
package com.meicam.sdk;

public class NvsAudioResolution {
	public int sampleRate;
	public int channelCount;
}
