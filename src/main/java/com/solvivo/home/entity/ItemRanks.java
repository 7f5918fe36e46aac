/*
 * Ranking row with six String fields, including personal, group and city ids. It does not
 * implement Serializable, and toString prints every field.
 */
package com.solvivo.home.entity;

public class ItemRanks {
	public String ranknum, itemname, count, personalsoufunid, groupid, cityid;

	@Override
	public String toString() {
		return "ItemRanks [ranknum=" + ranknum + ", itemname=" + itemname
				+ ", count=" + count + ", personalsoufunid=" + personalsoufunid
				+ ", groupid=" + groupid + ", cityid=" + cityid + "]";
	}
}
