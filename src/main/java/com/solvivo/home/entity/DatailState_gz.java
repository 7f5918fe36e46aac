/*
 * Wraps a list of id/name items. Its toString uses the GZOrderDatailStateInfo prefix.
 */
package com.solvivo.home.entity;

import java.util.List;

public class DatailState_gz{
	public List<DatailStateInfoItem> list;
	@Override
	public String toString() {
		return "GZOrderDatailStateInfo [list=" + list + "]";
	}
}
