/*
 * Holds a company list with an error message and a string success flag.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class CompanyListInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<CompanyItem> companyList;
	public String errormessage;
	public String issuccess;

	/**
	 * CompanyItem is an inner, non-static class, so each item needs an enclosing CompanyListInfo;
	 * isSelected starts false.
	 */
	public class CompanyItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String CompanyType;
		public String companyId;
		public String companyName;

		public boolean isSelected = false;
	}

}
