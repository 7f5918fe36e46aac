/*
 * Groups a DatailState_gz and a DatailState_sjs holder. Its toString nests each holder's own
 * toString output.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class DatailState_All implements Serializable {
	public DatailState_gz shigongstate;
	public DatailState_sjs designerstate;
	public String toString() {
		return "DatailState_All [shigongstate=" + shigongstate + ", designerstate=" + designerstate
				+ "]";
	}
}
