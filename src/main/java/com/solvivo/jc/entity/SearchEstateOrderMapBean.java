/*
 * A list of orders for one estate: a success flag, error text, an item count as a string, and
 * items each carrying order and follow IDs, an image URL, an order name, a state name, and
 * GzTrueName and JlTrueName.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class SearchEstateOrderMapBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String IsSuccess;
	public String ErrorMessage;
	public String ItemCount;
	public List<item> items;

	/**
	 * A non-static inner class, so each item refers to its enclosing bean, and serializing an item
	 * writes that bean too.
	 */
	public class item implements Serializable {
		public String Orderid;
		public String FollowID;
		public String ImgUrl;
		public String OrderName;
		public String FollowStateName;
		public String GzTrueName;
		public String JlTrueName;
		
		@Override
		public String toString() {
			return "item [Orderid=" + Orderid + ", FollowID=" + FollowID
					+ ", ImgUrl=" + ImgUrl + ", OrderName=" + OrderName
					+ ", FollowStateName=" + FollowStateName + ", GzTrueName="
					+ GzTrueName + ", JlTrueName=" + JlTrueName + "]";
		}
		
	}

	/**
	 * Prints items through each item's own toString; an unset list is printed as the text null
	 * instead of failing.
	 */
	@Override
	public String toString() {
		return "SearchEstateOrderMapBean [IsSuccess=" + IsSuccess
				+ ", ErrorMessage=" + ErrorMessage + ", ItemCount="
				+ ItemCount + ", items=" + items + "]";
	}
	
}
