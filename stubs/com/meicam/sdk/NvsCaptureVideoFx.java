// Stand-in for the Meicam (NvStreaming) video SDK: an effect applied to the camera preview.
package com.meicam.sdk;

public class NvsCaptureVideoFx extends NvsFx {

	final String name;

	NvsCaptureVideoFx(String name) {
		this.name = name;
	}
}
