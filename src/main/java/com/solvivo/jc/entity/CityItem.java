/*
 * Holds one city's id, code, name and zone as public strings, with a toString listing all four.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class CityItem implements Serializable {

	public String code;
	public String id;
	public String name;
	public String zone;
	@Override
	public String toString() {
		return "CityItem [id=" + id + ", code=" + code + ", name=" + name
				+ ", zone=" + zone + "]";
	}
}
