// Stand-in for the Meicam (NvStreaming) video SDK: the picture size of a timeline.
package com.meicam.sdk;

public class NvsVideoResolution {
	public int imageWidth;
	public int imageHeight;
	public NvsRational imagePAR;
}
