/*
 * Serializable house template record of nine String fields with no behaviour.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class HouseTemplate implements Serializable {

    private static final long serialVersionUID = 1L;
	public String district,comarea, address, projcode, purpose,
			projname, inserttime,templatename,templateid;

}
