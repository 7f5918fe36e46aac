// Stand-in for the Meicam (NvStreaming) video SDK: an effect on a video clip.
package com.meicam.sdk;

public class NvsVideoFx extends NvsFx {

	final String name;

	NvsVideoFx(String name) {
		this.name = name;
	}
}
