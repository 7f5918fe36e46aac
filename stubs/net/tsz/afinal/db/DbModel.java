// Stand-in for afinal (net.tsz.afinal): one row that FinalDb.findDbModelBySQL read, as column name -> value.
package net.tsz.afinal.db;

import java.util.HashMap;

public class DbModel {

	private final HashMap<String, Object> dataMap = new HashMap<String, Object>();

	public Object get(String column) {
		return dataMap.get(column);
	}

	public void set(String column, Object value) {
		dataMap.put(column, value);
	}
}
