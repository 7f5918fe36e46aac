/*
 * Serializable rank row of ranknum, itemname and count. These are the first three fields of
 * ItemRanks, without the id fields.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class MemberRank implements Serializable {

	private static final long serialVersionUID = -2893918143615748469L;
	public String ranknum, itemname,count;
	@Override
	public String toString() {
		return "MemberRank [ranknum=" + ranknum + ", itemname=" + itemname
				+ ", count=" + count + "]";
	}
	
}
