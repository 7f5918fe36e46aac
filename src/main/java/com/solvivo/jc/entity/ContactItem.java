/*
 * Holds a city name and an ext string, with a toString showing both.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class ContactItem implements Serializable {
	public String cityname;
	public String ext;
	@Override
	public String toString() {
		return "ContactItem [cityname=" + cityname + ", ext=" + ext + "]";
	}
}
