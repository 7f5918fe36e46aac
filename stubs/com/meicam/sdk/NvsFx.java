// Stand-in for the Meicam (NvStreaming) video SDK: an effect and its parameter values.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsFx {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public void setFloatVal(String name, double value) {
		values.put(name, value);
	}
}
