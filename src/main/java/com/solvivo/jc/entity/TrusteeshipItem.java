/*
 * Trusteeship options: each TrusteeshipItemList entry has an ID, name, proportion, config type,
 * display name, a selection flag and SubItemList lines made of a name, a description and an IsRed
 * value.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class TrusteeshipItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String isSuccess;
	public String errorMessage;
	public List<TrusteeshipItemList> trusteeshipItemList;

	public class TrusteeshipItemList implements Serializable {
		private static final long serialVersionUID = 1L;
		public String TrusteeshipID;
		public String TrusteeshipName;
		public String TrusteeshipProportion;
		public String ConfigType;
		public String ShowName;
		/**
		 * Starts as false on each new entry and is the only non-string field in this class.
		 */
		public boolean isSelect = false;
		public List<SubItemList> subItemList;

		/**
		 * Nested two levels deep, so an instance needs a TrusteeshipItemList, which in turn needs
		 * a TrusteeshipItem.
		 */
		public class SubItemList implements Serializable {
			private static final long serialVersionUID = 1L;
			public String SubName;
			public String Desc;
			public String IsRed;
		}
	}

}
