/*
 * Holds a project code, a name and x/y coordinates, all as Strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * @Title: EsfjiajuInfo.java
 * @Package com.solvivo.jc.entity
 */
public class EsfjiajuInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String newcode;
	public String projname;
	public String coordx;
	public String coordy;

	@Override
	public String toString() {
		// Prints with the label hit and shows projname under the key mainprojname.
		return "hit [newcode=" + newcode + ", mainprojname=" + projname
				+ ", coordx=" + coordx + ", coordy=" + coordy + "]";
	}

}
