/*
 * Serializable page of customer records: a numeric success code, an error message, the page and
 * record totals, an int grab flag and a list of CompanyCustomer entries. All fields are public and
 * are read and written directly, with no accessors.
 */
package com.solvivo.jc.recommend.bean;

import java.io.Serializable;
import java.util.List;

public class CompanyPotentialCusList implements Serializable{
	
	 public int issuccess; 
	 public String errormessage; 
	 public int pagecount; 
	 public int recordcount;
	 public List<CompanyCustomer> customerlist;
	 public int companycangrab;

	 /**
	  * As a non-static inner class, each customer keeps a hidden reference to its enclosing list,
	  * so serializing one customer also serializes that whole list.
	  */
	 public class CompanyCustomer implements Serializable{
		 
		public String soufunid;
		public String soufunname;
		public String truename;
		public int    sourceid;
		public String sourcename;
		public String estateid;
		public String EstateName;
		public String BuildingTime;
		public String Area;
		public String HoustStatus;
		public int Star;
		public int DistrictID;
		public String DistrictName;

		@Override
		public String toString() {
			// Ids and numbers print unquoted and text fields print quoted, so a null id shows as
			// null and a null name as 'null'.
			return "CompanyCustomer{" +
					"soufunid=" + soufunid +
					", soufunname='" + soufunname + '\'' +
					", truename='" + truename + '\'' +
					", sourceid=" + sourceid +
					", sourcename='" + sourcename + '\'' +
					", estateid=" + estateid +
					", EstateName='" + EstateName + '\'' +
					", BuildingTime='" + BuildingTime + '\'' +
					", Area='" + Area + '\'' +
					", HoustStatus='" + HoustStatus + '\'' +
					", Star=" + Star +
					", DistrictID=" + DistrictID +
					", DistrictName='" + DistrictName + '\'' +
					'}';
		}
	}
	
	@Override
	public String toString() {
		// The customer list is printed under the label orderlist, and companycangrab is left out
		// of the output.
		return "CompanyPotentialCusList{" +
				"issuccess=" + issuccess +
				", errormessage='" + errormessage + '\'' +
				", pagecount=" + pagecount +
				", recordcount=" + recordcount +
				", orderlist=" + customerlist +
				'}';
	}
}
