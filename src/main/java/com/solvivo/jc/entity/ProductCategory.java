/*
 * Holds a category response: a count, error text, a success flag and MinorMaterialInfo rows.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**点材-选择品类*/
public class ProductCategory implements Serializable {

	private static final long serialVersionUID = 4494983594546L;
	public int count;//":4,
	public String errormessage;//":"",
	public int issuccess;//":1,
	public List<MinorMaterialInfo> list;

	public class MinorMaterialInfo implements Serializable{
		public int categoryid;//":52,
		public String texture;//":"石材",
		public String brandname;//":"",
		public String auxiliarycategoryname;//":"石材",
		public double goodCount;
		public int id;
		/**
		 * The boxed Double can be null, unlike the primitive goodCount beside it.
		 */
		public Double price;
		public boolean isSelected;
	}
}
