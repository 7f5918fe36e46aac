/*
 * Plain holder of seven public owner strings with no accessors or checks; toString joins each
 * name=value pair in declaration order inside brackets, and null fields print as "null".
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class TakeCustomer implements Serializable {

	public String ownername;
	public String yzsoufunname;
	public String ownersoufunid;
	public String ownerorderid;
	public String ownertel;
	public String ownerarea;
	public String ownerroom;

	@Override
	public String toString() {
		return "TakeCustomer [ownername=" + ownername + ", yzsoufunname="
				+ yzsoufunname + ", ownersoufunid=" + ownersoufunid
				+ ", ownerorderid=" + ownerorderid + ", ownertel=" + ownertel
				+ ", ownerarea=" + ownerarea + ", ownerroom=" + ownerroom + "]";
	}

}
