// Stand-in for the Meicam (NvStreaming) video SDK: the parameters an effect takes (name, type and range of each).
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NvsFxDescription {

	/** One parameter: its fields by name (paramName, floatMaxVal, ...). */
	public static class ParamInfoObject extends HashMap<String, Object> {

		public String getString(String key) {
			Object v = get(key);
			return v == null ? null : String.valueOf(v);
		}

		public float getFloat(String key) {
			Object v = get(key);
			return v instanceof Number ? ((Number) v).floatValue() : 0f;
		}
	}

	private final List<ParamInfoObject> params = new ArrayList<ParamInfoObject>();

	NvsFxDescription(String... floatParamNames) {
		for (String name : floatParamNames) {
			ParamInfoObject p = new ParamInfoObject();
			p.put("paramName", name);
			p.put("paramType", "FLOAT");
			p.put("floatMinVal", 0f);
			p.put("floatMaxVal", 1f);
			p.put("floatDefVal", 0f);
			params.add(p);
		}
	}

	public List<ParamInfoObject> getAllParamsInfo() {
		return params;
	}
}
