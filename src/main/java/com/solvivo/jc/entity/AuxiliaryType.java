package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable two-level category tree, where each AuxiliaryTypeItem holds a list of SubTypeItem
 * children and both lists stay null until assigned.
 */
public class AuxiliaryType implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<AuxiliaryTypeItem> auxiliarytypeitemlist;
	public int issuccess;
	public String errormessage;
	public int recordcount;

	public class AuxiliaryTypeItem implements Serializable {

		private static final long serialVersionUID = 1L;
		public int typeid;
		public String typename;
		public ArrayList<SubTypeItem> subtypeitemlist;

		/**
		 * lineVisible and isClicked are int markers that start at 0. SubTypeItem is a non-static
		 * inner class of AuxiliaryTypeItem, so each one needs an enclosing item instance.
		 */
		public int lineVisible = 0;

		public class SubTypeItem implements Serializable {

			private static final long serialVersionUID = 1L;
			public int subtypeid;
			public String subtypename;
			public int isClicked = 0;
		}

	}
}
