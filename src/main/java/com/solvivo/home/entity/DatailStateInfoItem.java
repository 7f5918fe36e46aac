/*
 * Serializable id and name pair. Its toString prints both fields, showing null for an unset one.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class DatailStateInfoItem implements Serializable {
	public String id, name;

	@Override
	public String toString() {
		return "DatailStateInfoItem [id=" + id + ", name=" + name + "]";
	}

}
