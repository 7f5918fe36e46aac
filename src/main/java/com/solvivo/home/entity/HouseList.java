/*
 * House listing record whose identity is houseid alone. equals and hashCode ignore every other
 * field. Two listings with the same houseid therefore count as one in a HashSet and match in
 * List.contains.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class HouseList implements Serializable {

	private static final long serialVersionUID = 1L;
	public String houseid, room, hall, price,buildingarea, pricetype, inserttime,registdate,
			houseurl, isbest, isrealhouse, isimage, hits, projname,projcode,tag,purpose,boardtitle;

	@Override
	public int hashCode() {
		// Example: a null houseid gives 31*1+0 = 31. Otherwise the result is 31 +
		// houseid.hashCode(), wrapping on int overflow.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((houseid == null) ? 0 : houseid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object object) {
		// The result flows through a single flag. Same reference gives true, null gives false, and
		// a different runtime class gives false, so a subclass instance never equals a HouseList.
		boolean a;
		if (this == object)
			a = true;
		else if (object == null)
			a = false;
		else if (getClass() != object.getClass())
			a = false;
		else {
			HouseList houseList = (HouseList) object;
			a = true;
			// Two listings whose houseid is null are treated as equal.
			if (houseid == null) {
				if (houseList.houseid != null)
					a = false;
			} else if (!houseid.equals(houseList.houseid))
				a = false;
		}
		return a;
	}
}
