// Stand-in for the Meicam (NvStreaming) video SDK: a fraction num/den (frame rates, pixel aspect ratios).
package com.meicam.sdk;

public class NvsRational {
	public int num;
	public int den;

	public NvsRational(int num, int den) {
		this.num = num;
		this.den = den;
	}
}
