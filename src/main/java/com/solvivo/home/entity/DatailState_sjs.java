/*
 * Holds one id/name item plus a list of them. Its toString prints only the list and leaves out
 * item.
 */
package com.solvivo.home.entity;

import java.util.List;

public class DatailState_sjs{
	public DatailStateInfoItem item;
	public List<DatailStateInfoItem> list;
	@Override
	public String toString() {
		return "GZOrderDatailStateInfo [list=" + list + "]";
	}
}
