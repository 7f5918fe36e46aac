/*
 * Holds a paged list of potential customers along with a success flag, an error message, a page
 * count and a record count. CustomerList is a non-static inner class, so each row is bound to an
 * enclosing PotentialCustomerInfo instance. Both classes keep all their data in public fields, and
 * each has a toString that writes its fields out as text.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class PotentialCustomerInfo implements Serializable {

	public int IsSuccess;
	public int CanRobs;
	public int PageCount;
	public String ErrorMessage;
	public int RecordCount;
	/**
	 * This field has the same name as its element type; Java keeps field names and type names
	 * apart, so the two can coexist.
	 */
	public List<CustomerList> CustomerList;

	public class CustomerList {

		public String EstateName;
		public String DistrictID;
		public String SourceID;
		public String SourceName;
		public String SolvivoName;
		public String RobbedCount;
		public String SolvivoId;
		public String DistrictName;
		public String Area;
		public String HouseType;
		public String BudgetLimit;
		public int Star;
		public String PotentialCustomersID;
		public String EstateID;
		public String Budget;
		public String HoustStatus;
		public String TrueName;
		public String BuildingTime;
		public String ButtonMsg;
		public int IsThisCompany;

		@Override
		public String toString() {
			// ButtonMsg and IsThisCompany are left out, so two rows that differ only in those
			// fields print the same.
			return "CustomerList{" +
					"EstateName='" + EstateName + '\'' +
					", DistrictID=" + DistrictID +
					", SourceID=" + SourceID +
					", SourceName='" + SourceName + '\'' +
					", SolvivoName='" + SolvivoName + '\'' +
					", RobbedCount='" + RobbedCount + '\'' +
					", SolvivoId=" + SolvivoId +
					", DistrictName='" + DistrictName + '\'' +
					", Area='" + Area + '\'' +
					", HouseType='" + HouseType + '\'' +
					", BudgetLimit='" + BudgetLimit + '\'' +
					", Star=" + Star +
					", PotentialCustomersID=" + PotentialCustomersID +
					", EstateID=" + EstateID +
					", Budget='" + Budget + '\'' +
					", HoustStatus='" + HoustStatus + '\'' +
					", TrueName='" + TrueName + '\'' +
					", BuildingTime='" + BuildingTime + '\'' +
					'}';
		}
	}

	@Override
	public String toString() {
		// String concatenation calls the list's toString, which in turn calls
		// CustomerList.toString on each row; a null list prints as null.
		return "PotentialCustomerInfo{" +
				"IsSuccess=" + IsSuccess +
				", CanRobs=" + CanRobs +
				", PageCount=" + PageCount +
				", ErrorMessage='" + ErrorMessage + '\'' +
				", RecordCount=" + RecordCount +
				", CustomerList=" + CustomerList +
				'}';
	}
}
