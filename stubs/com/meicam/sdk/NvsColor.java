// Stand-in for the Meicam (NvStreaming) video SDK: a colour as red, green, blue and alpha between 0 and 1.
package com.meicam.sdk;

public class NvsColor {
	public float r;
	public float g;
	public float b;
	public float a;

	public NvsColor(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}
}
