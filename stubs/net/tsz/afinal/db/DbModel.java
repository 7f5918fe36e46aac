// Stand-in for afinal (net.tsz.afinal): one row that FinalDb.findDbModelBySQL read, as column name -> value.
package net.tsz.afinal.db;

import java.util.HashMap;

public class DbModel {

	private final HashMap<String, Object> dataMap = new HashMap<String, Object>();

	public Object get(String column) {
		return dataMap.get(column);
	}

	public String getString(String column) {
		Object v = dataMap.get(column);
		return v == null ? null : String.valueOf(v);
	}

	public void set(String column, Object value) {
		dataMap.put(column, value);
	}

	public HashMap<String, Object> getDataMap() {
		return dataMap;
	}
}
