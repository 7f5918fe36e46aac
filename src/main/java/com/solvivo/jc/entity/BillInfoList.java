package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable list of bills: a success flag, error text and record count beside BillItem rows,
 * each carrying its own ProductInfo list.
 */
public class BillInfoList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String IsSuccess;
	public String ErrorMessage;
	public String RecordCount;
	public List<BillItem> BillItemList;
	
	public class BillItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String BillID;
		public String OrderID;
		public String Num;
		public String MaterialType;
		public String SupplierName;
		public String SupplierPhone;
		public String BillStatus;
		public String BillStatusName;
		public String ReturnID;
		public String ReturnStatus;
		public String ReturnStatusName;
		public String TotalPrice;
		public String CreateTime;
		public List<ProductInfo> ProductInfoList;
		
		/**
		 * isReturn and showType are booleans that default to false, unlike the string fields used
		 * in the rest of BillItem.
		 */
		public boolean isReturn;// 是否可退货
		public boolean showType;// 是否显示类型
		public String IsCanAskChange;
		public String BillToastContent;
	}
}
